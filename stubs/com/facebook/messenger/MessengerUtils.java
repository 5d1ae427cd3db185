// Stand-in for the Facebook Messenger SDK's MessengerUtils (the real SDK is not served here).
package com.facebook.messenger;

import android.app.Activity;

/** No Messenger app here: a share is only kept, for a test to read. */
public class MessengerUtils {
    public static ShareToMessengerParams lastParams;
    public static int lastRequestCode;

    public static void shareToMessenger(Activity activity, int requestCode, ShareToMessengerParams params) {
        lastRequestCode = requestCode;
        lastParams = params;
    }
}
