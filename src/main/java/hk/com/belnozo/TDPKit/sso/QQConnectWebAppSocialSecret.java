package hk.com.belnozo.TDPKit.sso;

/** QQ Connect web app keys (type 2). */
public class QQConnectWebAppSocialSecret extends SocialSecretBase {
    public String AppId;
    public String AppKey;
    public String RedirectURI;

    public QQConnectWebAppSocialSecret() {
        // Type 2 is the only thing that separates these keys from QQConnectSocialSecret's.
        type = 2;
    }
}
