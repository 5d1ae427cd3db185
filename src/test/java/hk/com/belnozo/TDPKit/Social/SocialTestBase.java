package hk.com.belnozo.TDPKit.Social;

import static org.junit.Assert.assertTrue;

import hk.com.belnozo.TDPKit.*;
import hk.com.belnozo.TDPKit.sso.SocialSecretBase;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.*;

/** Starts TDPActivity with a test's keys; the keeper's slots and the QQ and PayPal statics start empty. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEngine.class)
public abstract class SocialTestBase {
    ActivityController<TDPActivity> controller;
    TDPActivity activity;

    /**
     * Runs before each test. The keeper's slots, the PayPal config and the Tencent are static and
     * outlive a test's activity.
     */
    @Before
    public void resetStatics() throws Exception {
        ShadowEngine.reset();
        List<Field> statics = slots();
        statics.add(CPaypalHelper.class.getDeclaredField("paypalConfig"));
        for (Field f : statics) {
            f.setAccessible(true);
            f.set(null, null);
        }
        CQQHelper.mTencent = null;
    }

    /**
     * Every field of the keeper typed as SocialSecretBase or a subclass, made accessible.
     */
    static List<Field> slots() {
        List<Field> slots = new ArrayList<>();
        for (Field f : CSocialSecretKeeper.class.getDeclaredFields()) {
            if (SocialSecretBase.class.isAssignableFrom(f.getType())) {
                f.setAccessible(true);
                slots.add(f);
            }
        }
        return slots;
    }

    /**
     * Keys are set before the activity is built, so setup already sees them.
     */
    void start(SocialSecretBase... keys) {
        for (SocialSecretBase key : keys) {
            CSocialSecretKeeper.setSocialApiKey(key);
        }
        controller = Robolectric.buildActivity(TDPActivity.class).setup();
        activity = controller.get();
    }

    /**
     * The arguments are key, value pairs.
     */
    boolean command(String name, String... kv) {
        return activity.getJNIHelper().handleJNICommand(name, map(kv));
    }

    /** The notes of a type, once broadcasts and GL work have run. */
    List<Map<String, String>> sent(String type) throws InterruptedException {
        // Lists are cumulative: every note of the type since the last reset, not just the new
        // ones.
        ShadowLooper.idleMainLooper();
        ShadowEngine.drainGL(activity);
        return ShadowEngine.notifications(type);
    }

    static String values(List<Map<String, String>> notes, String key) {
        List<String> values = new ArrayList<>();
        for (Map<String, String> note : notes) {
            values.add(note.get(key));
        }
        return values.toString();
    }

    /**
     * Key, value pairs into a HashMap. A repeated key keeps its last value, and an odd count
     * throws.
     */
    static Map<String, String> map(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    /**
     * Passes when the note holds all the given pairs. Other entries are ignored, and a failure
     * prints the whole note.
     */
    static void has(Map<String, String> note, String... kv) {
        assertTrue(note.toString(), note.entrySet().containsAll(map(kv).entrySet()));
    }
}
