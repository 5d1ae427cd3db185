package hk.com.belnozo.TDPKit.sso;

/** Sina Weibo keys (type 4). */
public class SinaWeiboSocialSecret extends SocialSecretBase {
    public String AppKey;
    public String AppSecret;
    public String RedirectURI;

    public SinaWeiboSocialSecret() {
        // Type 4; TencentWeiboSocialSecret has the same fields and differs only in type.
        type = 4;
    }
}
