/*
 * Runs a PayPal SDK payment for the host activity. initialize maps an environment word to an SDK
 * environment, stores the resulting configuration in a static field and starts the PayPal service.
 * Paypal must run after a successful initialize, since it returns false while that configuration
 * is null. Paypal turns a string map of order, item, shipping and amount fields into a payment and
 * opens the SDK payment activity with request code 10006. The host then passes activity results to
 * onActivityResult, which turns the outcome into one "paypal_payment" notification sent through
 * the activity.
 */
package hk.com.belnozo.TDPKit.Social;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalItem;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalPaymentDetails;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.paypal.android.sdk.payments.ShippingAddress;

import hk.com.belnozo.TDPKit.AegisLog;
import hk.com.belnozo.TDPKit.TDPResidentActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CPaypalHelper
{
    private static final String TAG = "TDPKit_CPaypalHelper";

    /**
     * Host activity that starts the service and payment screen and receives notifications; when
     * null, initialize and Paypal return false without doing anything.
     */
    private TDPResidentActivity mActivity = null;

    public CPaypalHelper(TDPResidentActivity parentActivity)
    {
        mActivity = parentActivity;
    }

    /**
     * Static, so the configuration is shared by every instance of this helper; in this code only
     * initialize assigns it, and the same object goes to both the service and each payment intent.
     */
    private static PayPalConfiguration paypalConfig = null;
    /**
     * Only the exact, case-sensitive words "production", "sandbox" and "nonetwork" are accepted;
     * any other word returns false and leaves an earlier configuration in place.
     */
    public boolean initialize(
            String strEnvironment,
            String strClientId,
            String strMerchantName,
            String strMerchantPrivacyPolicyUri,
            String strMerchantUserAgreementUri)
    {
        if (mActivity == null)
        {
            return false;
        }
        String strEnv;
        if (strEnvironment.equals("production"))
        {
            strEnv = PayPalConfiguration.ENVIRONMENT_PRODUCTION;
        }
        else if (strEnvironment.equals("sandbox"))
        {
            strEnv = PayPalConfiguration.ENVIRONMENT_SANDBOX;
        }
        else if (strEnvironment.equals("nonetwork"))
        {
            strEnv = PayPalConfiguration.ENVIRONMENT_NO_NETWORK;
        }
        else
        {
            return false;
        }

        paypalConfig = new PayPalConfiguration()
                .environment(strEnv)
                .clientId(strClientId)
                .merchantName(strMerchantName)
                .merchantPrivacyPolicyUri(
                        Uri.parse(strMerchantPrivacyPolicyUri))
                .merchantUserAgreementUri(
                        Uri.parse(strMerchantUserAgreementUri));

        // The service gets the same configuration object that Paypal later puts on the payment
        // intent.
        Intent intentPaypal = new Intent(mActivity, PayPalService.class);
        intentPaypal.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, paypalConfig);
        mActivity.startService(intentPaypal);

        return true;
    }

    /**
     * Keys orderNo, shortDesc, currency and totalAmount are required; orderNo, currency and
     * totalAmount must also be non-empty, while shortDesc may be empty. Returns true once the
     * payment screen is launched, not when the payment finishes; the outcome comes later through
     * onActivityResult.
     */
    public boolean Paypal(Map<String, String> params)
    {
        if ((paypalConfig == null) || (mActivity == null))
        {
            return false;
        }
        if (!params.containsKey("orderNo"))
        {
            return false;
        }
        String orderNo = params.get("orderNo");
        if (orderNo.isEmpty())
        {
            return false;
        }
        if (!params.containsKey("shortDesc"))
            return false;
        String shortDesc = params.get("shortDesc");

        if (!params.containsKey("currency"))
            return false;
        String currency = params.get("currency");
        if (currency.isEmpty())
        {
            return false;
        }

        if (!params.containsKey("totalAmount"))
            return false;
        String totalAmount = params.get("totalAmount");
        if (totalAmount.isEmpty())
        {
            return false;
        }

        // Optional shipping fields default to empty strings, so an address object is always built
        // even when the map has none of them.
        String shippingRecipient = "";
        if (params.containsKey("shippingRecipient"))
        {
            shippingRecipient = params.get("shippingRecipient");
        }
        String shippingLine1 = "";
        if (params.containsKey("shippingLine1"))
        {
            shippingLine1 = params.get("shippingLine1");
        }
        String shippingLine2 = "";
        if (params.containsKey("shippingLine2"))
        {
            shippingLine2 = params.get("shippingLine2");
        }
        String shippingCity = "";
        if (params.containsKey("shippingCity"))
        {
            shippingCity = params.get("shippingCity");
        }
        String shippingState = "";
        if (params.containsKey("shippingState"))
        {
            shippingState = params.get("shippingState");
        }
        String shippingCountryCode = "";
        if (params.containsKey("shippingCountryCode"))
        {
            shippingCountryCode = params.get("shippingCountryCode");
        }
        String shippingPostalCode = "";
        if (params.containsKey("shippingPostalCode"))
        {
            shippingPostalCode = params.get("shippingPostalCode");
        }

        // subtotalAmount is only used when the map has no complete item, because a subtotal
        // computed from the items takes precedence.
        String subtotalAmount = "";
        if (params.containsKey("subtotalAmount"))
        {
            subtotalAmount = params.get("subtotalAmount");
        }
        String shippingCharge = "";
        if (params.containsKey("shippingCharge"))
        {
            shippingCharge = params.get("shippingCharge");
        }

        String tax = "";
        if (params.containsKey("tax"))
        {
            tax = params.get("tax");
        }

        // shipping address
        ShippingAddress shippingAddress = new ShippingAddress()
                .recipientName(shippingRecipient)
                .line1(shippingLine1)
                .line2(shippingLine2)
                .city(shippingCity)
                .state(shippingState)
                .postalCode(shippingPostalCode)
                .countryCode(shippingCountryCode);

        List<PayPalItem> paypalItemList = new ArrayList<PayPalItem>();

        // Scans indices 0 to params.size() - 1, so a map with 8 entries checks item0 through
        // item7; gaps are allowed because each index is checked on its own. An item is added only
        // when all five of its keys exist. A non-numeric quantity or price throws out of this
        // method.
        for (int i = 0; i < params.size(); ++i)
        {
            String keyName = String.format("item%dName", i);
            String keyQuantity = String.format("item%dQuantity", i);
            String keyPrice = String.format("item%dPrice", i);
            String keyCurrency = String.format("item%dCurrency", i);
            String keySKU = String.format("item%dSKU", i);
            String valueName = null;
            if (params.containsKey(keyName))
            {
                valueName = params.get(keyName);
            }
            String valueQuantity = null;
            if (params.containsKey(keyQuantity))
            {
                valueQuantity = params.get(keyQuantity);
            }
            String valuePrice = null;
            if (params.containsKey(keyPrice))
            {
                valuePrice = params.get(keyPrice);
            }
            String valueCurrency = null;
            if (params.containsKey(keyCurrency))
            {
                valueCurrency = params.get(keyCurrency);
            }
            String valueSKU = null;
            if (params.containsKey(keySKU))
            {
                valueSKU = params.get(keySKU);
            }
            if ((valueName != null) &&
                (valueQuantity != null) &&
                (valuePrice != null) &&
                (valueCurrency != null) &&
                (valueSKU != null))
            {
                PayPalItem item = new PayPalItem(
                    valueName,
                        Integer.valueOf(valueQuantity),
                        new BigDecimal(valuePrice).setScale(2, BigDecimal.ROUND_HALF_UP),
                        valueCurrency,
                        valueSKU);
                paypalItemList.add(item);
            }
        }
        PayPalItem[] items = null;
        // Subtotal, shipping and tax all default to 0.00 when their values are absent or empty.
        BigDecimal bdSubtotal = new BigDecimal("0").setScale(2, BigDecimal.ROUND_HALF_UP);
        if (paypalItemList.size() > 0)
        {
            items =
                    paypalItemList.toArray(
                            new PayPalItem[paypalItemList.size()]);
            // With at least one complete item, the subtotal is computed by the SDK from the items
            // and subtotalAmount is ignored.
            bdSubtotal = PayPalItem.getItemTotal(items);
        }
        else if (!subtotalAmount.isEmpty())
        {
            bdSubtotal = new BigDecimal(subtotalAmount).setScale(2, BigDecimal.ROUND_HALF_UP);
        }

        BigDecimal bdShipping = new BigDecimal("0").setScale(2, BigDecimal.ROUND_HALF_UP);
        if (!shippingCharge.isEmpty())
        {
            bdShipping = new BigDecimal(shippingCharge).setScale(2, BigDecimal.ROUND_HALF_UP);
        }
        BigDecimal bdTax = new BigDecimal("0").setScale(2, BigDecimal.ROUND_HALF_UP);
        if (!tax.isEmpty())
        {
            bdTax = new BigDecimal(tax).setScale(2, BigDecimal.ROUND_HALF_UP);
        }
        PayPalPaymentDetails paymentDetails = new PayPalPaymentDetails(
                bdShipping,
                bdSubtotal,
                bdTax);

        // The charged amount comes only from totalAmount; it is not recomputed from subtotal,
        // shipping and tax, so the caller must keep them consistent.
        BigDecimal bdAmount = new BigDecimal(totalAmount).setScale(2, BigDecimal.ROUND_HALF_UP);
        PayPalPayment paypalPayment = new PayPalPayment(
                bdAmount,
                currency,
                shortDesc,
                PayPalPayment.PAYMENT_INTENT_SALE);
        if (items != null)
        {
            paypalPayment.items(items);
        }
        paypalPayment.paymentDetails(paymentDetails);
        paypalPayment.custom("");

        if (shippingAddress != null)
        {
            paypalPayment.providedShippingAddress(shippingAddress);
        }
        // Besides the address built above, the payment screen may also offer addresses stored in
        // the payer's PayPal account.
        paypalPayment.enablePayPalShippingAddressesRetrieval(true);

        Intent intent = new Intent(mActivity, PaymentActivity.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, paypalConfig);
        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, paypalPayment);
        // Request code 10006 must match the check in onActivityResult, or the result is never
        // handled.
        mActivity.startActivityForResult(intent, 10006);

        return true;
    }

    /**
     * Returns false only for other request codes, so the host can pass the result on to other
     * handlers. For 10006 it always returns true after sending exactly one notification: success,
     * userAbort or error.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        if (requestCode == 10006)
        {//paypal
            if (resultCode == Activity.RESULT_OK)
            {
                PaymentConfirmation confirm =
                        intent
                                .getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                if (confirm != null) {
                    try {
                        String paymentId = "";
                        JSONObject json = confirm.toJSONObject();
                        if (json != null) {
                            // getJSONObject and getString throw JSONException when a key is
                            // missing; the catch below logs it, and control falls through to the
                            // error notification.
                            JSONObject jsonResp = json.getJSONObject("response");
                            if (jsonResp != null) {
                                paymentId = jsonResp.getString("id");
                            }
                        }
                        if ((paymentId != null) && (!paymentId.isEmpty()))
                        {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("type", "paypal_payment");
                            params.put("result", "success");
                            // The value is the literal prefix "outparams," followed by the payment
                            // id, for example "outparams,PAY-123".
                            params.put("outparams", "outparams," + paymentId);
                            mActivity.sendNotificaiton(params);
                            return true;
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "an extremely unlikely failure occurred: ", e);
                    }
                }
            }
            else if (resultCode == Activity.RESULT_CANCELED)
            {
                AegisLog.d(TAG, "The user canceled.");
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", "paypal_payment");
                params.put("result", "userAbort");
                mActivity.sendNotificaiton(params);
                return true;
            }
            else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID)
            {
                AegisLog.d(
                        TAG,
                        "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
            }
            // Reached for RESULT_OK without a confirmation or usable id, for invalid extras, and
            // for any other result code.
            Map<String, String> params = new HashMap<String, String>();
            params.put("type", "paypal_payment");
            params.put("result", "error");
            mActivity.sendNotificaiton(params);
            return true;
        }
        return false;
    }
}
