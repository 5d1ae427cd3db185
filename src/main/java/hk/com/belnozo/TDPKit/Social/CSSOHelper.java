package hk.com.belnozo.TDPKit.Social;

import android.content.Intent;

import hk.com.belnozo.TDPKit.TDPResidentActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports sign-in results to native code, either directly as an "sso" notification or as the
 * "hk.com.belnozo.TDPKit.SSO" broadcast that the activity turns into one.
 */
public class CSSOHelper {
    private TDPResidentActivity mActivity;

    public CSSOHelper(TDPResidentActivity activity) {
        mActivity = activity;
    }

    /**
     * Queued straight to the GL thread through the activity.
     */
    public void sendSSONotification(String serviceType, String action, String errorDesc) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "sso");
        params.put("serviceType", serviceType);
        params.put("action", action);
        params.put("errorDesc", errorDesc);
        mActivity.sendNotificaiton(params);
    }

    public void sendSSOBroadcast(String serviceType, String action, String errorDesc) {
        // setPackage keeps the broadcast inside this app. The activity's receiver adds "type" =
        // "sso".
        Intent msgIntent = new Intent("hk.com.belnozo.TDPKit.SSO");
        msgIntent.setPackage(mActivity.getPackageName());
        msgIntent.putExtra("serviceType", serviceType);
        msgIntent.putExtra("action", action);
        msgIntent.putExtra("errorDesc", errorDesc);
        mActivity.sendBroadcast(msgIntent);
    }
}
