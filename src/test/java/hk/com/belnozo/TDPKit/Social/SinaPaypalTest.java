package hk.com.belnozo.TDPKit.Social;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.paypal.android.sdk.payments.*;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import hk.com.belnozo.TDPKit.sso.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.*;

public class SinaPaypalTest extends SocialTestBase {
    /**
     * Takes key, value pairs. An odd count throws ArrayIndexOutOfBoundsException.
     */
    private static Bundle bundle(String... kv) {
        Bundle b = new Bundle();
        for (int i = 0; i < kv.length; i += 2) {
            b.putString(kv[i], kv[i + 1]);
        }
        return b;
    }

    @Test
    public void sinaLoginReportsTheTokenOrTheReason() throws Exception {
        SinaWeiboSocialSecret key = new SinaWeiboSocialSecret();
        key.AppKey = "sina-key";
        key.RedirectURI = "http://r";
        start(key);
        CSinaWeiboHelper sina = activity.GetSinaWeiboHelper();
        SsoHandler handler = SsoHandler.last;
        // Initializing again with another key answers false, and the key from start stays.
        assertFalse(sina.initialize("other", "http://r"));
        assertEquals("sina-key", SsoHandler.last.authInfo.appKey);
        assertTrue(sina.sina_weibo_login());
        // Taken before the callbacks. expires_in 3600 must come back as now + 3600 seconds, within
        // 2.
        long now = System.currentTimeMillis() / 1000;
        handler.listener.onComplete(bundle("access_token", "tok", "expires_in", "3600", "uid", "u1"));
        // A bundle with a code instead of a token reports that code as the reason.
        handler.listener.onComplete(bundle("code", "21327"));
        // A negative lifetime reports sessionInValid.
        handler.listener.onComplete(bundle("access_token", "tok", "expires_in", "-5"));
        handler.listener.onCancel();
        handler.listener.onWeiboException(new WeiboException("x"));
        sina.sina_weibo_logout();
        // A helper that was never initialized reports error on login.
        new CSinaWeiboHelper(activity).sina_weibo_login();
        List<Map<String, String>> sso = sent("sso");
        assertEquals("[OK, 21327, sessionInValid, onCancel, onWeiboException, OK, error]", values(sso, "errorDesc"));
        assertEquals("logout", sso.get(5).get("action"));
        has(sso.get(0), "serviceType", "sina", "action", "login", "accessToken", "tok", "openId", "u1");
        assertEquals(now + 3600, Long.parseLong(sso.get(0).get("expires_in")), 2);
    }

    /**
     * Takes the next started service, so each call consumes one. Returns null when none was
     * started.
     */
    private String startedConfiguration() {
        Intent service = shadowOf(activity).getNextStartedService();
        if (service == null) {
            return null;
        }
        PayPalConfiguration c = (PayPalConfiguration) service.getSerializableExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION);
        return c.environment + " " + c.clientId + " " + c.merchantUserAgreementUri;
    }

    @Test
    public void paypalInitialisesPerEnvironmentAndChecksThePayment() throws Exception {
        PaypalSecret key = new PaypalSecret();
        key.Environment = "sandbox";
        key.SandBox_ClientId = "sandbox-id";
        key.MerchantPrivacyPolicyUri = "http://p";
        key.MerchantUserAgreementUri = "http://a";
        start(key);
        assertEquals("sandbox sandbox-id http://a", startedConfiguration());
        CPaypalHelper paypal = activity.GetPaypayHelper();
        // production and nonetwork start the service. Any other environment, such as staging, is
        // refused and starts none.
        for (String env : new String[]{"production", "nonetwork"}) {
            assertTrue(paypal.initialize(env, "id", "M", "http://p", "http://a"));
            assertEquals(env + " id http://a", startedConfiguration());
        }
        assertFalse(paypal.initialize("staging", "id", "M", "http://p", "http://a"));
        assertNull(startedConfiguration());

        Map<String, String> p = map("orderNo", "o1", "shortDesc", "", "currency", "USD", "totalAmount", "12.345",
                "subtotalAmount", "10", "shippingCharge", "2", "tax", "0.505");
        // A missing required field refuses the payment. An empty one is refused too, except
        // shortDesc, which is accepted.
        for (String k : new String[]{"orderNo", "currency", "totalAmount", "shortDesc"}) {
            Map<String, String> wrong = new HashMap<>(p);
            wrong.remove(k);
            assertFalse(paypal.Paypal(wrong));
            wrong.put(k, "");
            assertEquals(k.equals("shortDesc"), paypal.Paypal(wrong));
        }
        p.putAll(map("item0Name", "A", "item0Quantity", "2", "item0Price", "1.005", "item0Currency", "USD", "item0SKU", "a",
                "item2Name", "B", "item2Quantity", "1", "item2Price", "2.5", "item2Currency", "USD", "item2SKU", "b"));
        assertTrue(activity.getJNIHelper().handleJNICommand("paypal", p));
        String payments = "";
        ShadowActivity.IntentForResult started, last = null;
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            last = started;
            PayPalPayment pay = (PayPalPayment) started.intent.getSerializableExtra(PaymentActivity.EXTRA_PAYMENT);
            PayPalPaymentDetails d = pay.paymentDetails;
            payments = started.requestCode + " " + pay.amount + " " + d.subtotal + " " + d.shipping + " " + d.tax
                    + (pay.items == null ? "" : " " + pay.items[0].price + " " + pay.items[1].price) + ";" + payments;
        }
        // Amounts round to two places, half up: 12.345 becomes 12.35 and 0.505 becomes 0.51. With
        // items, the subtotal is their sum, 2 × 1.01 + 2.50 = 4.52, not the given 10. item1 is
        // absent, so item2 becomes the second item.
        assertEquals("10006 12.35 10.00 2.00 0.51;10006 12.35 4.52 2.00 0.51 1.01 2.50;", payments);
        // The stand-in PaymentActivity confirms nothing: it answers cancelled.
        ShadowActivity standIn = shadowOf(Robolectric.buildActivity(PaymentActivity.class, last.intent).setup().get());
        shadowOf(activity).receiveResult(last.intent, standIn.getResultCode(), standIn.getResultIntent());
        // A cancelled payment is reported as userAbort.
        assertEquals("[userAbort]", values(sent("paypal_payment"), "result"));
    }

    @Test
    public void paymentResultsReachTheEngine() throws Exception {
        start();
        // No PayPal key was given at start, so the payment is refused. Results for request code
        // 10006 are still reported.
        assertFalse(command("paypal", "orderNo", "o1", "shortDesc", "", "currency", "USD", "totalAmount", "1"));
        // A confirmation with a response id is success and passes the id on. One without an id is
        // error.
        for (String json : new String[]{"{'response':{'id':'PAY-1'}}", "{'response':{}}"}) {
            Intent data = new Intent().putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION, new PaymentConfirmation(json));
            shadowOf(activity).callOnActivityResult(10006, -1, data);
        }
        // RESULT_EXTRAS_INVALID is reported as error.
        shadowOf(activity).callOnActivityResult(10006, PaymentActivity.RESULT_EXTRAS_INVALID, null);
        List<Map<String, String>> notes = sent("paypal_payment");
        assertEquals("[success, error, error]", values(notes, "result"));
        assertEquals("outparams,PAY-1", notes.get(0).get("outparams"));
    }
}
