package hk.com.belnozo.TDPKit.sso;

/** Tencent Weibo keys (type 3). */
public class TencentWeiboSocialSecret extends SocialSecretBase {
    public String AppKey;
    public String AppSecret;
    public String RedirectURI;

    public TencentWeiboSocialSecret() {
        // Type 3; same fields as SinaWeiboSocialSecret, which is type 4.
        type = 3;
    }
}
