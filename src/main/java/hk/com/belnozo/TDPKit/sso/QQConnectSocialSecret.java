package hk.com.belnozo.TDPKit.sso;

/** QQ Connect keys (type 1). */
public class QQConnectSocialSecret extends SocialSecretBase {
    public String AppId;
    public String AppKey;
    public String RedirectURI;

    public QQConnectSocialSecret() {
        // Type 1; QQConnectWebAppSocialSecret has the same fields and differs only in type.
        type = 1;
    }
}
