// Stand-in for the PayPal Android SDK's PayPalPaymentDetails (the real SDK is not served here).
package com.paypal.android.sdk.payments;

import java.io.Serializable;
import java.math.BigDecimal;

public class PayPalPaymentDetails implements Serializable {
    public final BigDecimal shipping;
    public final BigDecimal subtotal;
    public final BigDecimal tax;

    public PayPalPaymentDetails(BigDecimal shipping, BigDecimal subtotal, BigDecimal tax) {
        this.shipping = shipping;
        this.subtotal = subtotal;
        this.tax = tax;
    }
}
