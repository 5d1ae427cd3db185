// Stand-in for the PayPal Android SDK's PayPalItem (the real SDK is not served here).
package com.paypal.android.sdk.payments;

import java.io.Serializable;
import java.math.BigDecimal;

public class PayPalItem implements Serializable {
    public final String name;
    public final Integer quantity;
    public final BigDecimal price;
    public final String currency;
    public final String sku;

    public PayPalItem(String name, Integer quantity, BigDecimal price, String currency, String sku) {
        this.name = name;
        this.quantity = quantity;
        this.price = price;
        this.currency = currency;
        this.sku = sku;
    }

    /** Sum of price times quantity. */
    public static BigDecimal getItemTotal(PayPalItem[] items) {
        BigDecimal total = BigDecimal.ZERO;
        for (PayPalItem item : items)
            total = total.add(item.price.multiply(BigDecimal.valueOf(item.quantity)));
        return total;
    }
}
