package hk.com.belnozo.TDPKit.sso;

/** PayPal keys (type 7). */
public class PaypalSecret extends SocialSecretBase {
    public String Environment;
    public String SandBox_ClientId;
    public String Production_ClientId;
    public String MerchantName;
    public String MerchantPrivacyPolicyUri;
    public String MerchantUserAgreementUri;

    public PaypalSecret() {
        // The type number tells the services apart; each subclass here sets a different one.
        type = 7;
    }
}
