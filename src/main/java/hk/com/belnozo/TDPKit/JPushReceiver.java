/*
 * Receives push SDK broadcasts and routes each one by its action. Registration ids are rebroadcast
 * inside the app package along with the provider, token type and language. Custom messages are
 * parsed from their JSON extra and may start TDPService with a location target. Received
 * notifications are cleared while TDPResidentActivity reports the app in the foreground, and
 * opened notifications relaunch TDPActivity with the push extras. onReceive does the dispatching,
 * and sendBroadCast, processCustomMessage and printBundle are the helpers it calls.
 */
package hk.com.belnozo.TDPKit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import hk.com.belnozo.TDPKit.map.TDPService;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class Name:  JPushReceiver
 * Description: receives the JPush broadcasts (registration, messages, notifications, connection changes)
 */
public class JPushReceiver extends BroadcastReceiver {
    private static final String TAG = "TDPKit_JPush_MyReceiver";
    
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // printBundle runs for every intent before dispatch, so the log shows all extras even for
        // actions that no branch below handles.
        AegisLog.d(TAG, "[JPushReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
        
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            AegisLog.d(TAG, "[JPushReceiver] Registration Id : " + regId);
            
        	sendBroadCast(context, "hk.com.belnozo.TDPKit.REGID_RECEIVED_ACTION", regId);
            
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            AegisLog.d(TAG, "[JPushReceiver] Message Received: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            processCustomMessage(context, bundle);
        
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            AegisLog.d(TAG, "[JPushReceiver] Notification Received");
            // Bundle.getInt returns 0 when the notification id extra is absent, so in that case
            // clearing targets id 0.
            int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            // clear the notification when the app is already in foreground
            if (TDPResidentActivity.isForeground) {
	            JPushInterface.clearNotificationById(context, notificationId);
            }
            
            AegisLog.d(TAG, "[JPushReceiver] Notification ID: " + notificationId);
            
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            AegisLog.d(TAG, "[JPushReceiver] notification opened");
        	
        	Intent i = new Intent(context, TDPActivity.class);
        	
        	// The provider tag lets TDPActivity tell which push service supplied the extras copied
        	// next. NEW_TASK is needed because startActivity is called from a receiver context,
        	// and CLEAR_TOP reuses an existing TDPActivity in the task.
        	i.putExtra("notificationProvider", "jpush");
            i.putExtras(bundle);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
            
            context.startActivity(i);
            
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            AegisLog.d(TAG, "[JPushReceiver] RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
            
        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            // The flag defaults to false when the extra is missing, so only an explicit reconnect
            // leads to a rebroadcast of the id.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            AegisLog.d(TAG, "[JPushReceiver]" + intent.getAction() + " connected state change to " + connected);
            if (connected) {
	            String regId = JPushInterface.getRegistrationID(context);
	            // Only a non-empty registration id is rebroadcast, so a connection made before
	            // registration completes sends nothing.
	            if (!regId.isEmpty()) {
	                AegisLog.d(TAG, "[JPushReceiver] Connection Changed, Registration Id : " + regId);
	            	sendBroadCast(context, "hk.com.belnozo.TDPKit.REGID_RECEIVED_ACTION", regId);
	            }
            }
        } else {
            AegisLog.d(TAG, "[JPushReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * Description: the method to broadcast the registration id with its token type and language
     * @param context
     * @param action
     * @param regId
     */
    private void sendBroadCast(Context context, String action, String regId) {
    	Intent msgIntent = new Intent("hk.com.belnozo.TDPKit.REGID_RECEIVED_ACTION");
    	msgIntent.putExtra("notificationProvider", "jpush");
    	// The token type comes from the ICMTokenType string resource, and production is used only
    	// when that lookup gives null.
    	String tokenType = context.getString(R.string.ICMTokenType);
		if (tokenType != null) {
	    	msgIntent.putExtra("regtype", tokenType);
		} else {
			msgIntent.putExtra("regtype", "production");
		}
    	msgIntent.putExtra("regid", regId);
    	msgIntent.putExtra("language", Locale.getDefault().getLanguage());
    	// setPackage limits delivery to receivers in this app's own package.
    	msgIntent.setPackage(context.getPackageName());
    	context.sendBroadcast(msgIntent);
    }
    
    /**
     * Description: the method to process the custom messages
     * @param context
     * @param bundle
     */
    private void processCustomMessage(Context context, Bundle bundle) {
        if (bundle != null) {
        	String extraJSONString = null;
        	String msg = null;
            // Bundle keys are unique, so each target key is taken at most once. Logging every
            // value through getString makes non-string values log as null.
            for (String key : bundle.keySet()) {
            	AegisLog.d(TAG, "key-value : " + key + " => " + bundle.getString(key));
                if (key.equals("cn.jpush.android.EXTRA")) {
                	extraJSONString = bundle.getString(key);
                	continue;
                }
                if (key.equals("cn.jpush.android.MESSAGE")) {
                	msg = bundle.getString(key);
                	continue;
                }
            }
            // Both the JSON extra and the message text must be present, or the method does
            // nothing.
            if (extraJSONString != null && msg != null) {
		        try {
		        	JSONObject mainObject = new JSONObject(extraJSONString);
		        	if (mainObject != null) {
		        		// org.json getString throws JSONException for a missing key, so an absent
		        		// type, latitude, longitude or distance ends in the catch below and no
		        		// service is started.
		        		String type = mainObject.getString("type"); 
		        		if (type != null) {
		        			// Only the pair silent-notif and report-location-in-range leads to a
		        			// service start. For example, msg silent-notif with type
		        			// report-location-in-range and all three coordinates present starts
		        			// TDPService with type, latitude, longitude and distance as strings.
		        			if (msg.equals("silent-notif")) {
			                	if (type.equals("report-location-in-range")) {
			                		String latitude = mainObject.getString("latitude");
			                		String longitude = mainObject.getString("longitude");
			                		String distance = mainObject.getString("distance");
			                		
			                		if (latitude != null && longitude != null && distance != null) {
				                		AegisLog.d(TAG, "latitude :" + latitude);
				                		AegisLog.d(TAG, "longitude :" + longitude);
				                		AegisLog.d(TAG, "distance :" + distance);
				                	
		                		    	Intent intent = new Intent(context, TDPService.class);
		                		    	intent.putExtra("type", type);
		                		    	intent.putExtra("latitude", latitude);
		                		    	intent.putExtra("longitude", longitude);
		                		    	intent.putExtra("distance", distance);
				    		    		// stopSelf is yes when TDPService was not running at this
				    		    		// moment and no otherwise, which tells the service whether
				    		    		// it was already running before this request.
				    		    		if (TDPService.isRunning() == false) {
				                		    intent.putExtra("stopSelf", "yes");
				    		    		} else {
				                		    intent.putExtra("stopSelf", "no");
				    		    		}
		        		    		    context.startService(intent);   		    	
		                			}
			                	}
		        			} else {
		        				AegisLog.d(TAG, "not silent-notif");
		                	}
		        		}
		        	}
		        } catch (JSONException e) {
		        	e.printStackTrace();
		        }
            }
        }
    }
    
    // print all the extra data
    private String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        // The notification id and the connection flag are read with their typed getters so they
        // print as real values, and every other key is read as a string.
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
            	sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }
}
