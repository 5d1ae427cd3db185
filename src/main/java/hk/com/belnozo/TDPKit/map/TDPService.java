package hk.com.belnozo.TDPKit.map;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import hk.com.belnozo.TDPKit.AegisLog;

/**
 * Location tracking service: listens for fixes with the stored tracking setting, hands each to the
 * bound listener and reports it to the report servers enabled for "EnabledByUser". An intent of
 * type "report-location-in-range" reports the last fix to the servers enabled for that type when
 * it lies within "distance" metres of ("latitude", "longitude").
 */
public class TDPService extends Service {
    private static final String TAG = "TDPKit_TDPService";
    private static final String EVENT_TRACKING = "EnabledByUser";
    private static final String TYPE_IN_RANGE = "report-location-in-range";

    private static boolean sRunning = false;

    public interface IQOServiceListener {
        void onLocationChanged(Location location);
    }

    public class LocalBinder extends Binder {
        public TDPService getService() {
            return TDPService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();
    private IQOServiceListener mListener = null;
    private LocationManager mLocationManager = null;
    private Location mLastLocation = null;

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mLastLocation = location;
            if (mListener != null) mListener.onLocationChanged(location);
            report(location, EVENT_TRACKING);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public static boolean isRunning() {
        return sRunning;
    }

    public static boolean isGPSProviderEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isNetworkProviderEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public void setIQOServiceListener(IQOServiceListener listener) {
        mListener = listener;
    }

    /** "Standard" uses GPS and network; "PowerSaving" uses the network provider, or GPS while it is off. */
    private String[] providers(String mode) {
        if ("Standard".equals(mode))
            return new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
        if (!isNetworkProviderEnabled(this))
            return new String[] { LocationManager.GPS_PROVIDER };
        return new String[] { LocationManager.NETWORK_PROVIDER };
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sRunning = true;
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        CUserLocationTrackingSetting setting = new CSysetmCDMPref(this).getUserLocationTrackingSetting();
        for (String provider : providers(setting.Mode)) {
            if (!mLocationManager.getAllProviders().contains(provider)) continue;
            try {
                mLocationManager.requestLocationUpdates(provider, 0, setting.fDistanceFilter, mLocationListener);
            } catch (SecurityException e) {
                AegisLog.e(TAG, "no location permission for " + provider);
            }
        }
        AegisLog.d(TAG, "onCreate mode:" + setting.Mode + " distanceFilter:" + setting.fDistanceFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && TYPE_IN_RANGE.equals(intent.getStringExtra("type"))) {
            reportInRange(intent);
            if ("yes".equals(intent.getStringExtra("stopSelf"))) stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        if (mLocationManager != null) mLocationManager.removeUpdates(mLocationListener);
        sRunning = false;
        AegisLog.d(TAG, "onDestroy");
        super.onDestroy();
    }

    private void reportInRange(Intent intent) {
        Location fix = lastFix();
        if (fix == null) {
            AegisLog.d(TAG, "reportInRange: no fix");
            return;
        }
        float[] dist = new float[1];
        try {
            Location.distanceBetween(Double.parseDouble(intent.getStringExtra("latitude")),
                    Double.parseDouble(intent.getStringExtra("longitude")),
                    fix.getLatitude(), fix.getLongitude(), dist);
            if (dist[0] > Float.parseFloat(intent.getStringExtra("distance"))) return;
        } catch (RuntimeException e) {
            AegisLog.e(TAG, "reportInRange: bad extras");
            return;
        }
        report(fix, TYPE_IN_RANGE);
    }

    /** The service's own last fix, else the newest last known fix of the GPS or network provider. */
    private Location lastFix() {
        if (mLastLocation != null) return mLastLocation;
        Location best = null;
        for (String provider : providers("Standard")) {
            Location l = null;
            try {
                l = mLocationManager.getLastKnownLocation(provider);
            } catch (RuntimeException e) {
                AegisLog.e(TAG, "no last location from " + provider);
            }
            if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
        }
        return best;
    }

    /** Sends the fix to every enabled report server whose Event is the given one. */
    private void report(Location location, String event) {
        CSysetmCDMPref pref = new CSysetmCDMPref(this);
        String lat = String.valueOf(location.getLatitude());
        String lng = String.valueOf(location.getLongitude());
        for (int i = 1; i <= CSysetmCDMPref.nMaxReportServerSetting; i++) {
            CReportServerSetting s = pref.getReportServerSetting(i);
            if (s != null && s.Enable && event.equals(s.Event))
                new CReportServer().sendReport(s.HttpMethod, s.Url, s.PostData, lat, lng);
        }
    }
}
