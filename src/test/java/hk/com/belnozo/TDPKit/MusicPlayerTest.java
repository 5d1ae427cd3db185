package hk.com.belnozo.TDPKit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowEngine.class, MusicPlayerTest.ShadowHeaderPlayer.class})
public class MusicPlayerTest {
    /** Robolectric's MediaPlayer, keeping the HTTP headers it is handed. */
    @Implements(MediaPlayer.class)
    public static class ShadowHeaderPlayer extends ShadowMediaPlayer {
        /**
         * Holds the headers of the most recent setDataSource call. It is static because the test
         * reads it without reaching the shadow instance, and setUp never clears it.
         */
        static Map<String, String> headers;

        @Implementation
        @Override
        protected void setDataSource(Context context, Uri uri, Map<String, String> h) throws IOException {
            headers = h;
            // Robolectric's own handling still runs, so the media info registered with
            // addMediaInfo applies to this source.
            super.setDataSource(context, uri, h);
        }
    }

    private AegisMediaManager media;
    private final java.util.List<ShadowMediaPlayer> players = new java.util.ArrayList<>();

    @Before
    public void setUp() {
        ShadowEngine.reset();
        // A URL with no registered media info fails to open, as missing.mp3 does below. The 125000
        // ms here is read back as 125 in the first test.
        add("http://127.0.0.1/song.mp3", 125000);
        // As on a device, a call in the wrong state reports an error.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            // Kept in creation order, so players.get(0) is the first player a test creates.
            players.add(shadow);
        });
        media = Robolectric.buildActivity(TDPActivity.class).setup().get().getAegisMediaManager();
    }

    private static void add(String url, int durationMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    @Test
    public void musicPlayerPlaysPausesSeeksAndStops() {
        // The header string alternates key and value around '|'. "A|1|B|2|C" gives {A=1, B=2}, and
        // the trailing key with no value is dropped.
        long handle = media.createMusicPlayer("http://127.0.0.1/song.mp3", "A|1|B|2|C");
        // A TreeMap sorts the keys, so the text does not depend on the map's iteration order.
        assertEquals("{A=1, B=2}", new java.util.TreeMap<>(ShadowHeaderPlayer.headers).toString());
        assertEquals(AegisMusicPlayer.PLAYER_PLAYING, media.getMusicPlayerStatus(handle));
        // Duration is reported in whole seconds: 125000 ms gives 125.
        assertEquals(125, media.getMusicPlayerDuration(handle));
        media.seekMusicPlayerToTime(handle, 30);
        // The seek completes through the main looper, so the time is read only after idling it.
        ShadowLooper.idleMainLooper();
        assertEquals(30, media.getMusicPlayerCurrentTime(handle));
        media.pauseMusicPlayer(handle);
        assertEquals(AegisMusicPlayer.PLAYER_PAUSED, media.getMusicPlayerStatus(handle));
        media.resumeMusicPlayer(handle);
        assertEquals(AegisMusicPlayer.PLAYER_PLAYING, media.getMusicPlayerStatus(handle));
        media.setMusicPlayerVolume(handle, 0.25f);
        assertEquals(0.25f, media.getMusicPlayerVolume(handle), 0f);
        media.stopMusicPlayer(handle);
        assertEquals(AegisMusicPlayer.PLAYER_STOPPED, media.getMusicPlayerStatus(handle));
        media.playMusicPlayer(handle); // plays the item again from its start
        assertEquals(AegisMusicPlayer.PLAYER_PLAYING, media.getMusicPlayerStatus(handle));
        ShadowLooper.idleMainLooper();
        assertEquals(0, media.getMusicPlayerCurrentTime(handle));
        media.destroyMusicPlayer(handle);
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState()); // released
        // A destroyed handle answers like one never issued: status 0, volume 1.0, duration and
        // time 0.
        for (long unknown : new long[] {handle, 999}) {
            assertEquals(0, media.getMusicPlayerStatus(unknown));
            assertEquals(1.0f, media.getMusicPlayerVolume(unknown), 0f);
            assertEquals(0, media.getMusicPlayerDuration(unknown) + media.getMusicPlayerCurrentTime(unknown));
        }
    }

    @Test
    public void completionAndErrorSetTheStatus() {
        add("http://127.0.0.1/short.mp3", 2000);
        long done = media.createMusicPlayer("http://127.0.0.1/short.mp3", "");
        // Idling 3 s runs past the 2 s track, so completion fires. Completion reports a plain
        // stop, not an error.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(AegisMusicPlayer.PLAYER_STOPPED, media.getMusicPlayerStatus(done));
        // A source that can't be opened still gets a handle, and reports the error.
        long failed = media.createMusicPlayer("http://127.0.0.1/missing.mp3", "");
        // The open error is delivered through the main looper.
        ShadowLooper.idleMainLooper();
        assertEquals(AegisMusicPlayer.PLAYER_STOPPED_ERROR, media.getMusicPlayerStatus(failed));
    }
}
