// Stand-in for the PayPal Android SDK's PayPalService (the real SDK is not served here).
package com.paypal.android.sdk.payments;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Talks to no server; keeps the configuration it was started with. */
public class PayPalService extends Service {
    public static final String EXTRA_PAYPAL_CONFIGURATION = "com.paypal.android.sdk.paypalConfiguration";

    public static PayPalConfiguration lastConfiguration;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null)
            lastConfiguration = (PayPalConfiguration) intent.getSerializableExtra(EXTRA_PAYPAL_CONFIGURATION);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
