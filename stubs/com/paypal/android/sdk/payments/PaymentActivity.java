// Stand-in for the PayPal Android SDK's PaymentActivity (the real SDK is not served here).
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Never confirms a payment by itself: it keeps the payment and finishes at once with
 * nextResultCode / nextResultData, RESULT_CANCELED unless a test set them (used once).
 */
public class PaymentActivity extends Activity {
    public static final String EXTRA_PAYMENT = "com.paypal.android.sdk.payment";
    public static final String EXTRA_RESULT_CONFIRMATION = "com.paypal.android.sdk.paymentConfirmation";
    public static final int RESULT_EXTRAS_INVALID = 2;

    public static int nextResultCode = RESULT_CANCELED;
    public static Intent nextResultData;
    public static PayPalPayment lastPayment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lastPayment = (PayPalPayment) getIntent().getSerializableExtra(EXTRA_PAYMENT);
        setResult(nextResultCode, nextResultData);
        nextResultCode = RESULT_CANCELED;
        nextResultData = null;
        finish();
    }
}
