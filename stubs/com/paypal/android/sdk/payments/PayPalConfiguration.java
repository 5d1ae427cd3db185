// Stand-in for the PayPal Android SDK's PayPalConfiguration (the real SDK is not served here).
package com.paypal.android.sdk.payments;

import android.net.Uri;

import java.io.Serializable;

public class PayPalConfiguration implements Serializable {
    public static final String ENVIRONMENT_PRODUCTION = "production";
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_NO_NETWORK = "nonetwork";

    public String environment;
    public String clientId;
    public String merchantName;
    public String merchantPrivacyPolicyUri;
    public String merchantUserAgreementUri;

    public PayPalConfiguration environment(String v) { environment = v; return this; }

    public PayPalConfiguration clientId(String v) { clientId = v; return this; }

    public PayPalConfiguration merchantName(String v) { merchantName = v; return this; }

    public PayPalConfiguration merchantPrivacyPolicyUri(Uri v) { merchantPrivacyPolicyUri = String.valueOf(v); return this; }

    public PayPalConfiguration merchantUserAgreementUri(Uri v) { merchantUserAgreementUri = String.valueOf(v); return this; }
}
