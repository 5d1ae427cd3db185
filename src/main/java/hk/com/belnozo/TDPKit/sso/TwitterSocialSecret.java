package hk.com.belnozo.TDPKit.sso;

/** Twitter keys (type 8). */
public class TwitterSocialSecret extends SocialSecretBase {
    public String ConsumerKey;
    public String ConsumerSecret;

    public TwitterSocialSecret() {
        // Type 8; the only service here keyed by a consumer key and secret.
        type = 8;
    }
}
