package hk.com.belnozo.TDPKit.AVPlayerFrameController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;

import hk.com.belnozo.TDPKit.ShadowEngine;
import hk.com.belnozo.TDPKit.TDPActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowEngine.class, AVPlayerFrameControllerTest.ShadowNative.class})
public class AVPlayerFrameControllerTest {
    /** Records the controller's native callbacks: name, thread, arguments. */
    @Implements(AVPlayerFrameController.class)
    public static class ShadowNative {
        /**
         * Shared across tests and added to from the GL thread. It is guarded by its own lock and
         * cleared in setUp.
         */
        static final List<Object[]> calls = new ArrayList<>();

        private static void record(Object... call) {
            synchronized (calls) {
                calls.add(call);
            }
        }

        @Implementation
        protected void onPlayerStatus(long nativePtr, Map<String, String> params) {
            // Copied so that later changes to the caller's map cannot alter what was recorded.
            record("onPlayerStatus", Thread.currentThread(), nativePtr, new HashMap<>(params));
        }

        @Implementation
        protected void onVideoSize(long nativePtr, int width, int height) {
            record("onVideoSize", Thread.currentThread(), nativePtr, width, height);
        }

        @Implementation
        protected void onTexture(long nativePtr, int textureId) {
            record("onTexture", Thread.currentThread(), nativePtr, textureId);
        }
    }

    private TDPActivity activity;
    private Thread glThread;
    private MediaPlayer player;

    @Before
    public void setUp() throws Exception {
        ShadowEngine.reset();
        ShadowNative.calls.clear();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TDPActivity.class);
        activity = Robolectric.buildActivity(TDPActivity.class, intent).setup().get();
        // Registered before any controller exists, so it captures the MediaPlayer the controller
        // creates. Its listeners are driven later.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = mp);
        // Records the GL thread so engine() can check that every callback ran on it.
        onGL(() -> glThread = Thread.currentThread());
    }

    private void onGL(Runnable r) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        activity.getAegisGLView().queueEvent(() -> {
            r.run();
            done.countDown();
        });
        // Fails the test instead of hanging if the GL queue never runs the event.
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /** One frame as the GL host draws it. */
    private void frame() throws InterruptedException {
        onGL(() -> activity.getAegisGLView().getAegisRenderer().onDrawFrame(null));
    }

    private String media(String name, ShadowMediaPlayer.MediaInfo info) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        file.createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), info);
        return file.getPath();
    }

    private static String exec(AVPlayerFrameController c, String... keyValues) {
        Map<String, String> params = new HashMap<>();
        // Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return c.execAction(params).get("result");
    }

    /** Every recorded callback, as "name args", after checking it ran on the GL thread. */
    private List<String> engine() throws InterruptedException {
        ShadowEngine.drainGL(activity);
        List<String> seen = new ArrayList<>();
        synchronized (ShadowNative.calls) {
            for (Object[] call : ShadowNative.calls) {
                assertSame(glThread, call[1]);
                // Drops the thread at index 1 and keeps the name and arguments, for example
                // "onVideoSize [42, 320, 240]".
                seen.add(call[0] + " " + Arrays.asList(call).subList(2, call.length));
            }
        }
        return seen;
    }

    @Test
    public void playsIntoTheEngineTexture() throws Exception {
        // A 3000 ms clip with a 100 ms preparation delay; the test stops it long before it ends.
        String url = media("clip.mp4", new ShadowMediaPlayer.MediaInfo(3000, 100));
        AVPlayerFrameController controller = new AVPlayerFrameController(42L, activity);
        frame();
        ShadowLooper.idleMainLooper();
        assertEquals("success", exec(controller, "action", "play", "url", url, "playMode", "0"));
        // Advances past the 100 ms preparation delay so playback has started.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(player.isPlaying());
        // The platform reports the video size and a frame to the listeners the code registered.
        ((MediaPlayer.OnVideoSizeChangedListener) ReflectionHelpers.getField(player,
                "mOnVideoSizeChangedListener")).onVideoSizeChanged(player, 320, 240);
        SurfaceTexture texture = ReflectionHelpers.getField(controller, "mSurfaceTexture");
        // Fires the texture's frame-available event the way the platform does; the next frame then
        // yields onTexture.
        ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                ClassParameter.from(WeakReference.class, new WeakReference<>(texture)));
        ShadowLooper.idleMainLooper();
        // This frame produces the expected "onTexture [42, 1]".
        frame();
        assertEquals("success", exec(controller, "action", "pause"));
        assertEquals("success", exec(controller, "action", "stop"));
        // A second stop still returns success but must add no second stop status.
        assertEquals("success", exec(controller, "action", "stop"));
        assertEquals("success", exec(controller, "action", "destroy"));
        // Once destroyed, the controller refuses play.
        assertEquals("error", exec(controller, "action", "play", "url", url));
        // Only the stop status carries the url; the other statuses carry the status alone.
        assertEquals(Arrays.asList("onPlayerStatus [42, {status=startToPlay}]",
                "onPlayerStatus [42, {status=playing}]", "onVideoSize [42, 320, 240]",
                "onTexture [42, 1]", "onPlayerStatus [42, {status=pause}]",
                "onPlayerStatus [42, {url=" + url + ", status=stop}]"), engine());
    }

    @Test
    public void endsInPlayModeZeroLoopsOtherwiseAndStopsOnError() throws Exception {
        // A 1000 ms clip with 10 ms preparation, so 1500 ms of looper time covers one full play.
        String url = media("loop.mp4", new ShadowMediaPlayer.MediaInfo(1000, 10));
        // The later controller replaces the first as the activity's current one.
        new AVPlayerFrameController(1L, activity);
        AVPlayerFrameController controller = new AVPlayerFrameController(7L, activity);
        assertSame(controller, activity.GetAVPlayerFrameController());
        // With nothing playing, stop and pause fail. Play needs a url and a numeric playMode, and
        // unknown actions fail.
        assertEquals("error", exec(controller, "action", "stop"));
        assertEquals("error", exec(controller, "action", "pause"));
        assertEquals("error", exec(controller, "action", "play"));
        assertEquals("error", exec(controller, "action", "play", "url", url, "playMode", "x"));
        assertEquals("error", exec(controller, "action", "rewind"));

        assertEquals("success", exec(controller, "action", "play", "url", url, "playMode", "0"));
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        List<String> once = Arrays.asList("onPlayerStatus [7, {status=startToPlay}]",
                "onPlayerStatus [7, {status=playing}]",
                "onPlayerStatus [7, {url=" + url + ", status=stop}]");
        assertEquals(once, engine());

        // Any other mode loops: no stop at the end; an error stops it with the url.
        ShadowNative.calls.clear();
        assertEquals("success", exec(controller, "action", "play", "url", url, "playMode", "2"));
        // 2500 ms spans more than two clip lengths, yet a looping player is still playing and
        // reports no stop.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertTrue(player.isPlaying());
        assertEquals(once.subList(0, 2), engine());
        // A server-died error ends looped playback with the same url-carrying stop as a normal
        // end.
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        assertEquals(once, engine());
    }
}
