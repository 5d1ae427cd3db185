package hk.com.belnozo.TDPKit.SoundEffect;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.media.SoundPool;

import hk.com.belnozo.TDPKit.ShadowEngine;
import hk.com.belnozo.TDPKit.TDPActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowEngine.class, SoundEffectTest.RecordingSoundPool.class})
public class SoundEffectTest {
    /** Robolectric's SoundPool, also keeping which samples were played, stopped and unloaded. */
    @Implements(SoundPool.class)
    public static class RecordingSoundPool extends ShadowSoundPool {
        /**
         * Static, so it is cleared at the start of the test and between its phases.
         */
        static final List<String> log = new ArrayList<>();

        /**
         * Still plays through Robolectric, so a stream id comes back.
         */
        @Override
        @Implementation
        protected int _play(int soundId, float left, float right, int priority, int loop, float rate) {
            log.add("play " + soundId);
            return super._play(soundId, left, right, priority, loop, rate);
        }

        /**
         * Only recorded. Robolectric's stop is not called.
         */
        @Implementation
        protected void stop(int streamId) {
            log.add("stop " + streamId);
        }

        /**
         * Always reports success.
         */
        @Implementation
        protected boolean unload(int soundId) {
            log.add("unload " + soundId);
            return true;
        }
    }

    private CSoundEffectPlayback playback;

    /** Calls execAction off the UI thread, as the engine does. */
    private String exec(String... pairs) throws Exception {
        final Map<String, String> params = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        // Only the result entry of the answer is returned.
        return ShadowEngine.offUiThread(() -> playback.execAction(params)).get("result");
    }

    @Test
    public void actionsLoadPlayStopUnloadAndDestroySounds() throws Exception {
        RecordingSoundPool.log.clear();
        TDPActivity activity = Robolectric.buildActivity(TDPActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TDPActivity.class)).setup().get();
        playback = new CSoundEffectPlayback(1L, activity);

        // Nothing works before the first load; unknown and missing actions never do.
        assertEquals("error", exec("action", "play", "soundId", "a"));
        assertEquals("error", exec("action", "stop", "soundId", "a"));
        assertEquals("error", exec("action", "unload", "soundId", "a"));
        assertEquals("error", exec("action", "rewind", "soundId", "a"));
        assertEquals("error", exec("soundId", "a"));

        assertEquals("error", exec("action", "load", "soundId", "a"));       // no path
        assertEquals("error", exec("action", "load", "soundPath", "/s/a.ogg")); // no id
        assertEquals("success", exec("action", "load", "soundId", "a", "soundPath", "/s/a.ogg"));
        assertEquals("success", exec("action", "load", "soundId", "b", "soundPath", "/s/b.ogg"));

        assertEquals("success", exec("action", "play", "soundId", "b"));
        assertEquals("success", exec("action", "play", "soundId", "b"));  // stops the first stream
        assertEquals("success", exec("action", "stop", "soundId", "b"));
        assertEquals("success", exec("action", "stop", "soundId", "b"));  // loaded, nothing playing
        assertEquals("error", exec("action", "play", "soundId", "c"));
        assertEquals("success", exec("action", "play", "soundId", "a"));
        assertEquals("success", exec("action", "unload", "soundId", "a")); // stops, then unloads
        // A sound once unloaded can be neither unloaded nor played.
        assertEquals("error", exec("action", "unload", "soundId", "a"));
        assertEquals("error", exec("action", "play", "soundId", "a"));
        // play and unload log the pool's sound id, with a as 1 and b as 2 in load order. stop logs
        // the stream id, which is 1 for every play here. The second stop of b and the failed calls
        // log nothing.
        assertEquals(Arrays.asList("play 2", "stop 1", "play 2", "stop 1", "play 1", "stop 1", "unload 1"),
                RecordingSoundPool.log);

        RecordingSoundPool.log.clear();
        assertEquals("success", exec("action", "play", "soundId", "b"));
        assertEquals("success", exec("action", "destroy"));
        // Destroy stops the playing stream and unloads only what is still loaded, which is b,
        // since a went earlier.
        assertEquals(Arrays.asList("play 2", "stop 1", "unload 2"), RecordingSoundPool.log);
    }
}
