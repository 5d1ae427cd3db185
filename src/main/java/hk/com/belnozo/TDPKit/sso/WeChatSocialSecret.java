package hk.com.belnozo.TDPKit.sso;

/** WeChat keys (type 0). */
public class WeChatSocialSecret extends SocialSecretBase {
    public String AppId;
    public String AppSecret;
    public String AppDesc;

    public WeChatSocialSecret() {
        // Type 0 equals the base class default, so this only restates it.
        type = 0;
    }
}
