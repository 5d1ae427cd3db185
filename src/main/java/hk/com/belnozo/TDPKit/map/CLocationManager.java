/*
 * Starts, stops and binds the location service TDPService according to the user's tracking
 * setting, and forwards each location it reports to the resident activity as a notification map.
 * start and stop drive the service's lifecycle and call doBindService and doUnbindService, which
 * share the mIsBound flag with the ServiceConnection. Once the service is bound, the connection
 * installs a listener on it, so location updates flow from the service to the listener and then to
 * sendNotificaiton. onResume, onPause and onAppStart read the stored setting on each call and act
 * only when it equals "YesIfActive".
 */
package hk.com.belnozo.TDPKit.map;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.IBinder;

import hk.com.belnozo.TDPKit.AegisLog;
import hk.com.belnozo.TDPKit.TDPResidentActivity;

import java.util.HashMap;
import java.util.Map;

public class CLocationManager {
    private static final String TAG = "TDPKit_CLocationManager";

    private static CLocationManager _instance;   
    /**
     * Returns one shared instance; the activity passed on later calls is ignored, so the first
     * caller's activity receives every location notification.
     */
    public static synchronized CLocationManager getInstance(TDPResidentActivity pActivity) {
        if(_instance == null)
            _instance = new CLocationManager( pActivity );
        
        return _instance;
    }    
    
    private Context context = null;
    private TDPResidentActivity mActivity = null;
    private TDPService mGPSService = null;
    private boolean mIsBound;
    
    public CLocationManager(TDPResidentActivity pActivity) {              
        mActivity = pActivity;
        // Starting, stopping and binding the service all go through this application context
        // rather than through the activity itself.
        context = pActivity.getApplicationContext();
        mIsBound = false;
    }
    
    
    /**
     * Returns false without touching the service when the context is missing or when neither the
     * GPS nor the network provider is enabled; otherwise it returns true.
     */
    public boolean start() {
        boolean bRet = true;
        if( context == null ) return false;
        
        if(TDPService.isGPSProviderEnabled(context) == false
                && TDPService.isNetworkProviderEnabled(context) == false) {
            AegisLog.d(TAG, "CLocationManager::both provider disabled");
            return false;
        }
        
        // A running service is stopped and unbound first, so start acts as a restart and the new
        // binding installs a fresh listener.
        if( TDPService.isRunning() == true ) stop(); 
        
        Intent intent = new Intent( context, TDPService.class );
        // The service is both started and bound: starting keeps it running apart from the binding,
        // and binding is what lets the connection attach the location listener.
        context.startService( intent );
        
        doBindService();        
        AegisLog.d(TAG, "CLocationManager::start");
        
        return  bRet;
    }
    
    /**
     * Stops the service only if it reports itself running, but always attempts the unbind, which
     * doUnbindService skips when no binding is recorded.
     */
    public boolean stop() {
        if( context == null ) return false;
        
        if( TDPService.isRunning() == true ) {
            Intent intent = new Intent( context, TDPService.class );
            context.stopService( intent );
        }  
        
        doUnbindService();
        AegisLog.d(TAG, "CLocationManager::stop");
        return true;
    }
    
    public void doBindService() {
        if(context == null) return;
        
        if (!mIsBound) {
            context.bindService(new Intent(context, TDPService.class), 
                    mConnection, 
                    Context.BIND_AUTO_CREATE);
            // The flag is set as soon as the bind is requested, before onServiceConnected runs, so
            // a second call cannot issue a second bind.
            mIsBound = true;
            AegisLog.d(TAG, "CLocationManager::doBindService");
        }
    }

    public void doUnbindService() {
        if(context == null) return;
        
        if (mIsBound) {
            // The flag guards this call because the platform rejects unbindService for a
            // connection that is not registered.
            context.unbindService(mConnection);
            mIsBound = false;
            AegisLog.d(TAG, "CLocationManager::doUnbindService");
        }
    }
    
    public boolean reportServerSettingChanged() {

        return true;
    }
    
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {      
            AegisLog.d(TAG, "onServiceConnected");
            // The cast expects the binder to be TDPService's LocalBinder, meaning the service runs
            // in this same process.
            mGPSService = ((TDPService.LocalBinder)service).getService();             
            mGPSService.setIQOServiceListener( new TDPService.IQOServiceListener() {
                @Override
				public void onLocationChanged(Location location) {
                	// Null locations are dropped; otherwise the coordinates are sent as decimal
                	// strings, e.g. {type=LocationService, latitude=22.3, longitude=114.1}.
                	if(location != null) {    
                		Map<String, String> params = new HashMap<String, String>();                		         
                		params.put("type", "LocationService");          
                		params.put("latitude", String.valueOf(location.getLatitude()));
                		params.put("longitude", String.valueOf(location.getLongitude()));

                		if(mActivity != null) {                			
                			mActivity.sendNotificaiton(params);
                		}
                	}									
                }
            });
            mIsBound = true;
        }

        public void onServiceDisconnected(ComponentName className) {
            AegisLog.d(TAG, "onServiceDisconnected"); 
            mGPSService.setIQOServiceListener(null);
            // Clearing the flag here means a later doUnbindService skips unbindService for this
            // connection.
            mIsBound = false;
        }
    };        

    public void onResume() {
        
        if(context == null) return;
        
        CSysetmCDMPref sytemCDMPref = new CSysetmCDMPref( context.getApplicationContext() );
        CUserLocationTrackingSetting trackingSetting = sytemCDMPref.getUserLocationTrackingSetting();
        
        // Any other value, or a missing setting, leaves the service as it is; onPause mirrors this
        // check with stop, and onAppStart mirrors it with start.
        if(trackingSetting != null && trackingSetting.Enable != null && trackingSetting.Enable.equals("YesIfActive"))
            start();
        
    }
    
    public void onPause() {
        
        if(context == null) return;
        
        CSysetmCDMPref sytemCDMPref = new CSysetmCDMPref( context.getApplicationContext() );
        CUserLocationTrackingSetting trackingSetting = sytemCDMPref.getUserLocationTrackingSetting();
        
        if(trackingSetting != null && trackingSetting.Enable != null  && trackingSetting.Enable.equals("YesIfActive"))
            stop();
        
    }
    
    public void onAppStart() {
        
        if(context == null) return;
        
        CSysetmCDMPref sytemCDMPref = new CSysetmCDMPref( context.getApplicationContext() );
        CUserLocationTrackingSetting trackingSetting = sytemCDMPref.getUserLocationTrackingSetting();
        
        if(trackingSetting != null && trackingSetting.Enable != null && trackingSetting.Enable.equals("YesIfActive"))
            start();
        
    }
}
