/*
 * Starts the JPush push SDK only when the app manifest carries a usable JPUSH_APPKEY meta-data
 * value. It also turns a received JPush notification bundle into an intent that launches the
 * resident activity. processNotification copies the alert, the type and each key of the JSON
 * extras into intent extras. The activity starts only when those extras parse to a non-empty JSON
 * object.
 */
package hk.com.belnozo.TDPKit.Social;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import hk.com.belnozo.TDPKit.AegisLog;
import hk.com.belnozo.TDPKit.AegisUtility;
import hk.com.belnozo.TDPKit.R;
import hk.com.belnozo.TDPKit.TDPResidentActivity;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CJPushHelper {
    private static final String TAG = "TDPKit_CJPushHelper";
    private Context context = null;
    public CJPushHelper(Context context) {
        this.context = context;
    }

    /**
     * Returns true whenever a context exists, even when JPush was skipped, and false only for a
     * null context.
     */
    public boolean initialize() {
        if (context != null) {
            boolean bHaveJpushAppKey = false;
            try {
                ApplicationInfo appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(),
                                PackageManager.GET_META_DATA);
                String jPushAppKey = appInfo.metaData.getString("JPUSH_APPKEY");
                AegisLog.d(TAG, "meta-data:jpushAppKey = " + jPushAppKey);
                // Null, empty and placeholder keys starting with "YOUR-" count as absent, so
                // "YOUR-APP-KEY" leaves JPush uninitialised.
                if ((jPushAppKey == null) ||
                        jPushAppKey.isEmpty() ||
                        jPushAppKey.startsWith("YOUR-")) {
                    //do nothing
                } else {
                    bHaveJpushAppKey = true;
                }
            } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            }
            if (bHaveJpushAppKey) {
                String apsType = context.getString(R.string.ICMTokenType);
                if (apsType != null) {
                    if (apsType.equals("development")) {
                        JPushInterface.setDebugMode(false);
                    } else {
                        JPushInterface.setDebugMode(false);
                    }
                } else {
                    JPushInterface.setDebugMode(false);
                }
                // JPush is initialised with the application context rather than the context given
                // to the constructor.
                JPushInterface.init(context.getApplicationContext());
            }
            return true;
        }
        return false;
    }

    /**
     * Returns true only when the resident activity was actually started.
     */
    public boolean processNotification(final Bundle notification) {
        if (context != null) {
            Intent notificationIntent = new Intent(context, TDPResidentActivity.class);
            notificationIntent.putExtra("notificationProvider", "jpush");
            // JPush can have ALERT, EXTRA and NOTI_TYPE data.
            String notiAlert = notification.getString(JPushInterface.EXTRA_ALERT);
            if (notiAlert != null) {
                notificationIntent.putExtra("ALERT", notiAlert);
            }
            String notiType = notification.getString(JPushInterface.EXTRA_NOTI_TYPE);
            if (notiType != null) {
                notificationIntent.putExtra("NOTI_TYPE", notiType);
            }
            String notiExtra = notification.getString(JPushInterface.EXTRA_EXTRA);
            // With no extras, no activity starts and false is returned, even if alert or type
            // values were found.
            if (!AegisUtility.isEmpty(notiExtra)) {
                try {
                    JSONObject json = new JSONObject(notiExtra);
                    // An empty object such as "{}" returns false without starting the activity.
                    if ((json == null) || (json.length() <= 0)) {
                        return false;
                    }
                    AegisLog.d(TAG, notiExtra);
                    Iterator<String> it = json.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        // getString turns non-string values into text, so a numeric 5 becomes "5".
                        String value = json.getString(key);
                        AegisLog.d(TAG, "key : " + key + "value : " + value);
                        //Also put them into extras.
                        notificationIntent.putExtra(key, value);
                    }

                    context.startActivity(notificationIntent);
                    return true;
                } catch (JSONException e) {
                    // Extras that fail to parse start no activity, so they are not handled.
                    return false;
                }
            }
        }
        return false;
    }
}
