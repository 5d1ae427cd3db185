package hk.com.belnozo.TDPKit.sso;

/** Renren keys (type 5). */
public class RenrenSocialSecret extends SocialSecretBase {
    public String AppId;
    public String ApiKey;
    public String SecretKey;
    public String RedirectURI;

    public RenrenSocialSecret() {
        // Type 5; the only subclass here that carries both ApiKey and SecretKey.
        type = 5;
    }
}
