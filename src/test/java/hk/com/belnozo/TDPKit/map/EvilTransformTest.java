package hk.com.belnozo.TDPKit.map;

import static org.junit.Assert.*;

import org.junit.Test;

public class EvilTransformTest {
    private static double metresOff(double latitude, double longitude, EvilTransform.EvilLatLng found) {
        // Equirectangular distance at 111320 m per degree, with longitude scaled by cos(latitude).
        // For example, at latitude 60, 0.001° of longitude gives 111320 × 0.001 × 0.5 ≈ 56 m.
        return 111320 * Math.hypot(found.latitude - latitude, (found.longitude - longitude) * Math.cos(Math.toRadians(latitude)));
    }

    @Test
    public void wgs84ToBaiduAndBackInsideChinaUnchangedOutside() {
        // Beijing, Shanghai, Hong Kong, Chengdu, Urumqi, Harbin, Lhasa; then London, Sydney, Tokyo
        double[] p = {39.9042, 116.4074, 31.2304, 121.4737, 22.3193, 114.1694, 30.5728, 104.0668, 43.8256, 87.6168,
                45.75, 126.65, 29.65, 91.1, 51.5074, -0.1278, -33.8688, 151.2093, 35.6762, 139.6503};
        for (int i = 0; i < p.length; i += 2) {
            // The first seven pairs, which are the first 14 values, lie inside China.
            boolean china = i < 14;
            EvilTransform.EvilLatLng mars = EvilTransform.transformWorldGeoToMarsGeo(p[i], p[i + 1]);
            EvilTransform.EvilLatLng baidu = EvilTransform.bd_encrypt(mars.latitude, mars.longitude);
            EvilTransform.EvilLatLng back = EvilTransform.bd_decrypt(baidu.latitude, baidu.longitude);
            EvilTransform.EvilLatLng wgs = EvilTransform.gcj2wgs(back.latitude, back.longitude);
            // Outside China the offset must be exactly zero, not merely small.
            assertEquals(china, metresOff(p[i], p[i + 1], mars) > 0);
            // gcj2wgs likewise leaves points outside China exactly as given.
            assertEquals(china, metresOff(p[i], p[i + 1], EvilTransform.gcj2wgs(p[i], p[i + 1])) > 0);
            // gcj2wgs is the one-step inverse its comment describes: close, not exact (up to about 2 m here).
            assertTrue(p[i] + "," + p[i + 1], metresOff(p[i], p[i + 1], wgs) < (china ? 2.5 : 1));
        }
    }
}
