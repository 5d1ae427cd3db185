// Stand-in for the PayPal Android SDK's ShippingAddress (the real SDK is not served here).
package com.paypal.android.sdk.payments;

import java.io.Serializable;

public class ShippingAddress implements Serializable {
    public String recipientName;
    public String line1;
    public String line2;
    public String city;
    public String state;
    public String postalCode;
    public String countryCode;

    public ShippingAddress recipientName(String v) { recipientName = v; return this; }

    public ShippingAddress line1(String v) { line1 = v; return this; }

    public ShippingAddress line2(String v) { line2 = v; return this; }

    public ShippingAddress city(String v) { city = v; return this; }

    public ShippingAddress state(String v) { state = v; return this; }

    public ShippingAddress postalCode(String v) { postalCode = v; return this; }

    public ShippingAddress countryCode(String v) { countryCode = v; return this; }
}
