/*
 * Converts latitude/longitude pairs between coordinate systems by adding or removing a
 * position-dependent offset. transformWorldGeoToMarsGeo and gcj2wgs return points outside a fixed
 * bounding box unchanged. Inside the box they compute the offset from two trigonometric
 * polynomials in the displacement from latitude 35, longitude 105, scaled into degrees by the
 * local earth radii. gcj2wgs reverses the shift by subtracting the offset evaluated at the
 * already-shifted point. bd_encrypt and bd_decrypt apply a separate polar-form shift with constant
 * offsets, and every public method returns a new EvilLatLng.
 */
package hk.com.belnozo.TDPKit.map;

public class EvilTransform {
    private final static double pi = 3.14159265358979324;
    private final static double semiMajorAxis = 6378245.0;
    private final static double eccentricitySquared = 0.00669342162296594323;
    private final static double x_pi = pi * 3000.0 / 180.0;

    public static final class EvilLatLng{
        public double latitude = 0.0;		//latitude	[-90.0, 90.0]
        public double longitude = 0.0;	//longitude [-180.0, 180.0]
    }

    /**
     * This is a plain box test: lat 22.3, lon 114.2 lies inside and gives false, while lat 51.5,
     * lon 0 fails lon < 72.004 and gives true. Points exactly on an edge count as inside.
     */
    static boolean outOfChina(double lat, double lon){
        boolean result;
        result = lon < 72.004 || lon > 137.8347 ||lat < 0.8293 || lat > 55.8271;
        return result;
    }

    /**
     * x is the longitude offset from 105 and y the latitude offset from 35; the result is not in
     * degrees until the caller scales it.
     */
    static double transformLat(double x, double y){
        double result;
        result = -100.0 + 2.0*x + 3.0*y + 0.2*y*y + 0.1*x*y + 0.2*Math.sqrt(Math.abs(x));
        result +=  (20.0*Math.sin(6.0*x*pi) + 20.0*Math.sin(2.0*x*pi))*2.0/3.0;
        result +=  (20.0*Math.sin(y*pi) + 40.0*Math.sin(y/3.0*pi))*2.0/3.0;
        result +=  (160.0*Math.sin(y/12.0*pi) + 320.0*Math.sin(y*pi/30.0))*2.0/3.0;
        return result;
    }

    /**
     * Mirrors transformLat, except that its later sine terms depend only on x.
     */
    static double transformLon(double x, double y){
        double result;
        result = 300.0 + x + 2.0*y + 0.1*x*x + 0.1*x*y + 0.1*Math.sqrt(Math.abs(x));
        result +=  (20.0*Math.sin(6.0*x*pi) + 20.0*Math.sin(2.0*x*pi))*2.0/3.0;
        result +=  (20.0*Math.sin(x*pi) + 40.0*Math.sin(x/3.0*pi))*2.0/3.0;
        result +=  (150.0*Math.sin(x/12.0*pi) + 300.0*Math.sin(x/30.0*pi))*2.0/3.0;
        return result;
    }

    public static EvilLatLng transformWorldGeoToMarsGeo(double wgLat, double wgLon){
        EvilLatLng outLatLng = new EvilLatLng();
        double dLat, dLon;
        double magic,sqrtMagic;
        double radLat;
        if(outOfChina(wgLat, wgLon)){
            outLatLng.latitude = wgLat;
            outLatLng.longitude = wgLon;
        }else{
            dLat = transformLat(wgLon - 105.0, wgLat - 35.0);
            dLon = transformLon(wgLon - 105.0, wgLat - 35.0);
            // magic is 1 - e^2 sin^2(lat). The latitude divisor is the meridian radius
            // a(1-e^2)/magic^1.5, and the longitude divisor is the parallel radius a
            // cos(lat)/sqrt(magic); dividing by the radius and multiplying by 180/pi turns each
            // raw offset into degrees.
            radLat = wgLat / 180.0 * pi;
            magic = Math.sin(radLat);
            magic = 1 - eccentricitySquared * magic * magic;
            sqrtMagic = Math.sqrt(magic);
            dLat = (dLat * 180.0) / ((semiMajorAxis * (1 - eccentricitySquared)) / (magic * sqrtMagic) * pi);
            // cos(radLat) approaches zero only near the poles, which the box test has already
            // excluded.
            dLon = (dLon * 180.0) / (semiMajorAxis / sqrtMagic * Math.cos(radLat) * pi);
            outLatLng.latitude = wgLat + dLat;
            outLatLng.longitude = wgLon + dLon;
        }
        return outLatLng;
    }

    /**
     * Works in polar form around (0, 0): the radius and the angle each get a small sine or cosine
     * perturbation, and then the constant offsets 0.0065 and 0.006 are added. There is no
     * bounding-box check here.
     */
    public static EvilLatLng bd_encrypt(double gg_lat, double gg_lon) {
        EvilLatLng outLatLng = new EvilLatLng();
        double x = gg_lon, y = gg_lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
        outLatLng.longitude = z * Math.cos(theta) + 0.0065;
        outLatLng.latitude = z * Math.sin(theta) + 0.006;
        return outLatLng;
    }

    public static EvilLatLng bd_decrypt(double bd_lat, double bd_lon) {
        EvilLatLng outLatLng = new EvilLatLng();
        // The constant offsets are removed first, and the perturbations are then computed from the
        // shifted point rather than from the original one, so this only approximately undoes
        // bd_encrypt.
        double x = bd_lon - 0.0065, y = bd_lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
        outLatLng.longitude = z * Math.cos(theta);
        outLatLng.latitude = z * Math.sin(theta);
        return outLatLng;
    }

    /**
     * Computes transformLat and transformLon in one pass, sharing x*y, sqrt(|x|) and the sine term
     * d; the results equal transformLat(x, y) and transformLon(x, y).
     */
    static EvilLatLng transform(double x, double y){
        EvilLatLng outLatLng = new EvilLatLng();
        double xy = x * y;
        double sqrtAbsX = Math.sqrt(Math.abs(x));
        double d = (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        outLatLng.latitude = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * xy + 0.2 * sqrtAbsX;
        outLatLng.longitude = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * xy + 0.1 * sqrtAbsX;
        outLatLng.latitude += d;
        outLatLng.longitude += d;
        outLatLng.latitude += (20.0 * Math.sin(pi * y) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
        outLatLng.longitude += (20.0 * Math.sin(pi * x) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
        outLatLng.latitude += (160.0 * Math.sin(y / 12.0 * pi) + 320.0 * Math.sin(y / 30.0 * pi)) * 2.0 / 3.0;
        outLatLng.longitude += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        return outLatLng;
    }

    /**
     * Uses the same degree scaling as transformWorldGeoToMarsGeo but skips the box test and
     * returns only the offset, not a shifted point.
     */
    static EvilLatLng delta(double lat, double lng){
        EvilLatLng outLatLng = new EvilLatLng();
        EvilLatLng tmpLatLng;
        double magic,sqrtMagic;
        double radLat;
        tmpLatLng = transform(lng - 105.0, lat - 35.0);
        radLat = lat / 180.0 * pi;
        magic = Math.sin(radLat);
        magic = 1 - eccentricitySquared * magic * magic;
        sqrtMagic = Math.sqrt(magic);
        outLatLng.latitude = (tmpLatLng.latitude * 180.0) / ((semiMajorAxis * (1 - eccentricitySquared)) / (magic * sqrtMagic) * pi);
        outLatLng.longitude = (tmpLatLng.longitude * 180.0) / (semiMajorAxis / sqrtMagic * Math.cos(radLat) * pi);
        return outLatLng;
    }

    public static EvilLatLng gcj2wgs(double gcjLat, double gcjLng){
        EvilLatLng outLatLng = new EvilLatLng();
        EvilLatLng tmpLatLng;
        if(outOfChina(gcjLat, gcjLng)){
            outLatLng.latitude = gcjLat;
            outLatLng.longitude = gcjLng;
        }else{
            // The offset is evaluated at the shifted input rather than at the unknown original
            // point, so the result is approximate rather than an exact inverse of
            // transformWorldGeoToMarsGeo.
            tmpLatLng = delta(gcjLat, gcjLng);
            outLatLng.latitude = gcjLat - tmpLatLng.latitude;
            outLatLng.longitude = gcjLng - tmpLatLng.longitude;
        }
        return outLatLng;
    }
}
