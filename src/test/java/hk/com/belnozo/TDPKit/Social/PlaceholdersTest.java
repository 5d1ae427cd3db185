package hk.com.belnozo.TDPKit.Social;

import static org.junit.Assert.*;

import hk.com.belnozo.TDPKit.ShadowEngine;

import org.junit.Test;

public class PlaceholdersTest extends SocialTestBase {
    @Test
    public void placeholdersAnswerAsWritten() throws Exception {
        start();
        // These entry points exist but only report failure.
        assertFalse(command("alipay", "orderNo", "1"));
        assertFalse(command("TwitterShare", "social", "twitter", "type", "text", "desc", "d"));
        assertEquals("error", activity.getJNIHelper().handleJNICommandV1("GetTwitterUserIdIfHave", map()).get("result"));
        CTwitterHelper twitter = activity.GetTwitterHelper();
        assertFalse(twitter.twitter_login() || twitter.twitter_checklogin() || twitter.twitter_logout());
        CRenrenHelper renren = new CRenrenHelper(activity);
        assertFalse(renren.initialize("id", "key", "secret") || renren.renren_login() || renren.renren_logout());
        assertFalse(new CTencentWeiboHelper(activity).sendResult("tencentWeibo"));
        new CGCMHelper(activity).initialize();
        // Called only to run pending work, and the list is not used. GCM setup must leave no
        // native notification.
        sent("sso");
        assertTrue(ShadowEngine.of("nativeNotification").isEmpty());
    }
}
