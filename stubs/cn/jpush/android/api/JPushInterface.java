// Stand-in for the JPush SDK's JPushInterface (the real SDK is not served here).
package cn.jpush.android.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Reaches no push server; keeps what it is told, and a test sets registrationId. */
public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_NOTI_TYPE = "cn.jpush.android.NOTIFICATION_TYPE";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    public static boolean debugMode;
    public static Context initContext;
    /** What getRegistrationID answers; "" until a test sets one. */
    public static String registrationId = "";
    public static final List<Integer> clearedNotificationIds = new ArrayList<>();

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /**
     * Unlike the SDK, which starts its push service here, this only keeps the context.
     */
    public static void init(Context context) {
        initContext = context;
    }

    public static String getRegistrationID(Context context) {
        return registrationId;
    }

    public static void clearNotificationById(Context context, int notificationId) {
        clearedNotificationIds.add(notificationId);
    }
}
