// Stand-in for the PayPal Android SDK's PayPalPayment (the real SDK is not served here).
package com.paypal.android.sdk.payments;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Serializable here, where the SDK's is Parcelable, so it is read back with getSerializableExtra.
 */
public class PayPalPayment implements Serializable {
    public static final String PAYMENT_INTENT_SALE = "sale";

    public final BigDecimal amount;
    public final String currency;
    public final String shortDescription;
    public final String paymentIntent;
    public PayPalItem[] items;
    public PayPalPaymentDetails paymentDetails;
    public String custom;
    public ShippingAddress providedShippingAddress;
    public boolean payPalShippingAddressesRetrieval;

    public PayPalPayment(BigDecimal amount, String currency, String shortDescription, String paymentIntent) {
        this.amount = amount;
        this.currency = currency;
        this.shortDescription = shortDescription;
        this.paymentIntent = paymentIntent;
    }

    public PayPalPayment items(PayPalItem[] v) { items = v; return this; }

    public PayPalPayment paymentDetails(PayPalPaymentDetails v) { paymentDetails = v; return this; }

    public PayPalPayment custom(String v) { custom = v; return this; }

    public PayPalPayment providedShippingAddress(ShippingAddress v) { providedShippingAddress = v; return this; }

    public PayPalPayment enablePayPalShippingAddressesRetrieval(boolean v) { payPalShippingAddressesRetrieval = v; return this; }
}
