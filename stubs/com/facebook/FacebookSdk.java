// Stand-in for the Facebook Android SDK's FacebookSdk (the real SDK is not served here).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    /** The context handed to sdkInitialize, null before. */
    public static Context applicationContext;

    public static void sdkInitialize(Context context) {
        // Keeps the context as given; the SDK keeps its application context.
        applicationContext = context;
    }
}
