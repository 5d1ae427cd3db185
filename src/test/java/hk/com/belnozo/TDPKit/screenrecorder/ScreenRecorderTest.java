package hk.com.belnozo.TDPKit.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.opengl.GLES20;
import android.view.Surface;

import hk.com.belnozo.TDPKit.AegisGLRenderer;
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
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Drives the recorder through the JNI command handler. ShadowEngine records native calls and
 * notifications, and the two shadows below give it a GL version and an encoder input surface.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowEngine.class, ScreenRecorderTest.ShadowGLVersion.class,
        ScreenRecorderTest.ShadowInputSurface.class})
public class ScreenRecorderTest {
    /** The GL driver's version string, which Robolectric leaves null. */
    @Implements(GLES20.class)
    public static class ShadowGLVersion extends ShadowGLES20 {
        static String version;

        @Implementation
        protected static String glGetString(int name) {
            // Only GL_VERSION is answered; any other name gives null.
            return name == GLES20.GL_VERSION ? version : null;
        }
    }

    /** The encoder's input surface, which Robolectric's MediaCodec leaves null. */
    @Implements(MediaCodec.class)
    public static class ShadowInputSurface extends ShadowMediaCodec {
        @Implementation
        protected Surface createInputSurface() {
            return new Surface(new SurfaceTexture(0));
        }
    }

    private TDPActivity activity;
    private AegisGLRenderer renderer;

    @Before
    public void setUp() {
        // ShadowEngine's records are static and outlive a test, so they are cleared before each
        // one.
        ShadowEngine.reset();
        // The version is static too, and a test lowers it to ES 2, so each test starts again from
        // ES 3.
        ShadowGLVersion.version = "OpenGL ES 3.0";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TDPActivity.class);
        activity = Robolectric.buildActivity(TDPActivity.class, intent).setup().get();
        renderer = activity.getAegisGLView().getAegisRenderer();
        // Gives the renderer a 64x48 surface, as the GL host would before the first frame.
        renderer.onSurfaceChanged(null, 64, 48);
    }

    // Takes keys and values in pairs; an odd count throws ArrayIndexOutOfBoundsException. Only the
    // "result" entry of the reply is returned.
    private String command(String... keyValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return activity.getJNIHelper().handleJNICommandV1("ScreenRecorder", params).get("result");
    }

    /** One frame as the GL host draws it, on the GL thread. */
    private void frame() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The draw runs on the GL thread, as in the app, not on the test thread.
        activity.getAegisGLView().queueEvent(() -> {
            renderer.onDrawFrame(null);
            done.countDown();
        });
        // Fails the test if the GL thread has not run the frame within 5 seconds.
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    private List<Map<String, String>> recorderNotifications() throws InterruptedException {
        // The GL queue is drained first, so notifications still waiting on it are counted.
        ShadowEngine.drainGL(activity);
        return ShadowEngine.notifications("ScreenRecorder");
    }

    private File file(String name) {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
    }

    @Test
    public void recordsTheDrawnFramesUntilTheDuration() throws Exception {
        File out = file("rec.mp4");
        // A second start while one is recording answers error and leaves the first one running.
        assertEquals("success", command("action", "start", "path", out.getPath(), "duration", "2"));
        assertEquals("error", command("action", "start", "path", out.getPath(), "duration", "2"));

        // Each frame is drawn once, by the recorder; the renderer does not draw it a second time.
        frame();
        assertEquals(1, ShadowEngine.of("nativeDrawIteration").size());
        // Robolectric's clock (advanced here) is the recorder's System.nanoTime.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        frame();
        assertEquals(2, ShadowEngine.of("nativeDrawIteration").size());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        frame();
        assertEquals(3, ShadowEngine.of("nativeDrawIteration").size());
        // Frames fall at 0 s, 1 s and 2 s. The first sends nothing, the second reports 1 of 2, and
        // the third reaches the 2 s duration and reports finished.
        List<Map<String, String>> sent = recorderNotifications();
        assertEquals(2, sent.size());
        assertEquals(Arrays.asList("1", "2", "recording"), fields(sent.get(0)));
        assertEquals(Arrays.asList("2", "2", "finished"), fields(sent.get(1)));
        assertTrue(out.exists());
        // Ended by itself: nothing records any more, and the renderer draws again.
        assertEquals("error", command("action", "stop"));
        frame();
        assertEquals(4, ShadowEngine.of("nativeDrawIteration").size());
    }

    @Test
    public void answersErrorForBadParametersAndStopsWithTheReason() throws Exception {
        String path = file("rec.mp4").getPath();
        assertEquals("error", command("action", "stop"));
        // Each of these answers error: a missing or empty path, a missing, non-numeric or zero
        // duration, and a folder that does not exist.
        assertEquals("error", command("action", "start", "duration", "2"));
        assertEquals("error", command("action", "start", "path", "", "duration", "2"));
        assertEquals("error", command("action", "start", "path", path));
        assertEquals("error", command("action", "start", "path", path, "duration", "two"));
        assertEquals("error", command("action", "start", "path", path, "duration", "0"));
        assertEquals("error", command("action", "start", "path", file("no/such/dir.mp4").getPath(),
                "duration", "2"));

        // No clock time passes in this part, so every notification below reports cur 0.
        assertEquals("success", command("action", "start", "path", path, "duration", "5"));
        frame();
        assertEquals("success", command("action", "stop", "reason", "cancel"));
        assertEquals("error", command("action", "stop"));
        assertEquals("success", command("action", "start", "path", path, "duration", "5"));
        assertEquals("success", command("action", "stop"));
        // A stop with a reason reports that reason as the status; a stop without one reports
        // "stop".
        assertEquals(Arrays.asList("0", "5", "cancel"), fields(recorderNotifications().get(0)));
        assertEquals(Arrays.asList("0", "5", "stop"), fields(recorderNotifications().get(1)));

        // Without OpenGL ES 3 the frame can't be copied: the recording ends with an error at the
        // first frame, which the renderer then draws itself.
        ShadowGLVersion.version = "OpenGL ES 2.0";
        // Clears the draw count, so the single draw counted below comes from this recording alone.
        ShadowEngine.reset();
        assertEquals("success", command("action", "start", "path", path, "duration", "5"));
        frame();
        assertEquals(1, ShadowEngine.of("nativeDrawIteration").size());
        assertEquals(Arrays.asList("0", "5", "error"), fields(recorderNotifications().get(0)));
        assertEquals("error", command("action", "stop"));
    }

    // In the order the assertions list them: cur, total, status.
    private static List<String> fields(Map<String, String> n) {
        return Arrays.asList(n.get("cur"), n.get("total"), n.get("status"));
    }
}
