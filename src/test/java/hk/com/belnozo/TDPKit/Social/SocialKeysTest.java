package hk.com.belnozo.TDPKit.Social;

import static org.junit.Assert.*;

import hk.com.belnozo.TDPKit.sso.*;

import org.junit.Test;

import java.lang.reflect.Field;

public class SocialKeysTest extends SocialTestBase {
    @Test
    public void keysAreKeptByTypeSavedObscuredAndLoadedOnALaterStart() throws Exception {
        // A key whose type matches no slot is dropped, so every slot stays null.
        SocialSecretBase six = new SocialSecretBase();
        six.type = 6;
        CSocialSecretKeeper.setSocialApiKey(six);
        for (Field f : slots()) {
            assertNull(f.get(null));
        }
        WeChatSocialSecret wechat = new WeChatSocialSecret();
        wechat.AppId = "wx-stored";
        start(wechat);
        assertSame(wechat, CSocialSecretKeeper.GetWeChatSocialSecret());
        String raw = activity.getSharedPreferences("TDPKitPrefs", 0).getString("WeChatAppId", null);
        // The plain app id does not appear in the stored value.
        assertFalse(raw.contains("wx-stored"));

        // Clears the slots but not the preferences, so this start loads the key from storage.
        resetStatics();
        start();
        WeChatSocialSecret loaded = CSocialSecretKeeper.GetWeChatSocialSecret();
        assertEquals("wx-stored", loaded.AppId);
        // A key loaded from storage is not marked for saving again.
        assertFalse(loaded.bSaveToPersisentStorage);
        wechat.AppId = "wx-memory";
        CSocialSecretKeeper.setSocialApiKey(wechat);
        // The in-memory id wins. When it is null the stored id is used, and a null context gives
        // null.
        assertEquals("wx-memory", CSocialSecretKeeper.GetWeChatAppId(activity));
        wechat.AppId = null;
        assertEquals("wx-stored", CSocialSecretKeeper.GetWeChatAppId(activity));
        assertNull(CSocialSecretKeeper.GetWeChatAppId(null));
    }
}
