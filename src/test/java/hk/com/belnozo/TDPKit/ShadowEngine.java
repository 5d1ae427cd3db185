package hk.com.belnozo.TDPKit;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Test stand-in for the engine: records what reaches the activity's native methods.
 */
@Implements(TDPResidentActivity.class)
public class ShadowEngine extends ShadowActivity {
    /**
     * Each entry is the method name followed by its arguments. Guarded by its own monitor because
     * the GL and executor threads record while the test thread reads.
     */
    public static final List<Object[]> calls = new ArrayList<>();
    /**
     * Written by the test thread and read on the GL thread in nativeGetStatus.
     */
    public static volatile boolean quit = false;

    /**
     * This state is static and outlives a test, so every setUp calls this first.
     */
    public static void reset() {
        synchronized (calls) {
            calls.clear();
        }
        quit = false;
    }

    private static void record(Object... call) {
        synchronized (calls) {
            calls.add(call);
        }
    }

    /** The arguments of every call of the named native method, in order. */
    public static List<Object[]> of(String name) {
        List<Object[]> found = new ArrayList<>();
        synchronized (calls) {
            for (Object[] call : calls) {
                if (call[0].equals(name)) {
                    found.add(call);
                }
            }
        }
        // A copy, so callers can iterate while other threads keep recording.
        return found;
    }

    /** The notification maps sent to the engine with the given type. */
    public static List<Map<String, String>> notifications(String type) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Object[] call : of("nativeNotification")) {
            @SuppressWarnings("unchecked")
            Map<String, String> params = (Map<String, String>) call[1];
            if (type.equals(params.get("type"))) {
                found.add(params);
            }
        }
        return found;
    }

    /** Waits until everything queued on the GL thread so far has run. */
    public static void drainGL(TDPResidentActivity activity) throws InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        // Queued events run in order, so once this runs, everything queued before it has run. The
        // 5 s limit turns a stalled GL thread into a failure instead of a hang.
        activity.getAegisGLView().queueEvent(latch::countDown);
        if (!latch.await(5, TimeUnit.SECONDS)) {
            throw new AssertionError("GL thread did not run");
        }
    }

    /** Makes the call off the UI thread, as the engine does, and runs the UI thread meanwhile. */
    public static <T> T offUiThread(Callable<T> call) throws Exception {
        // One executor per call. shutdownNow interrupts a call still running after the deadline.
        ExecutorService engine = Executors.newSingleThreadExecutor();
        try {
            Future<T> result = engine.submit(call);
            long deadline = System.currentTimeMillis() + 5000;
            while (true) {
                // Idling the main looper each round lets the call wait on work it posted to the UI
                // thread without deadlock. Polling runs every 5 ms; after 5 s the TimeoutException
                // is rethrown.
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    return result.get(5, TimeUnit.MILLISECONDS);
                } catch (TimeoutException e) {
                    if (System.currentTimeMillis() > deadline) throw e;
                }
            }
        } finally {
            engine.shutdownNow();
        }
    }

    @Implementation
    public void nativeInitGL(Map<String, String> launchParams, String apiKey) {
        // The map is copied, so the record doesn't change if the caller later alters or reuses it.
        record("nativeInitGL", new HashMap<>(launchParams), apiKey);
    }

    @Implementation
    public void nativeResize(int width, int height) {
        record("nativeResize", width, height);
    }

    @Implementation
    public void nativeDrawIteration() {
        record("nativeDrawIteration");
    }

    @Implementation
    public void nativeGetStatus(AegisStatus status) {
        // Only the quit flag is set; other status fields are left as the caller set them.
        status.mQuit = quit;
    }

    @Implementation
    public void nativeOnResume() {
        record("nativeOnResume");
    }

    @Implementation
    public void nativeNotification(Map<String, String> params) {
        record("nativeNotification", new HashMap<>(params));
    }

    @Implementation
    public void nativePostEvent(AegisAbstractEvent event) {
        // The event is recorded by reference, not copied.
        record("nativePostEvent", event);
    }

    @Implementation
    public void nativeOnTouchEvent(AegisEvent event) {
        record("nativeOnTouchEvent", event);
    }

    @Implementation
    public void nativeSensorEvent(AegisSensorEvent event) {
        record("nativeSensorEvent", event);
    }

    @Implementation
    public void nativeKeyboardSendText(String text, String position, String enterPressed) {
        record("nativeKeyboardSendText", text, position, enterPressed);
    }

    @Implementation
    public void nativeVoiceRecordPopupOnOk(String text) {
        record("nativeVoiceRecordPopupOnOk", text);
    }

    @Implementation
    public void nativeVoiceRecordPopupOnCancel() {
        record("nativeVoiceRecordPopupOnCancel");
    }

    @Implementation
    public void nativePhotoPickerDone(String jsonString) {
        record("nativePhotoPickerDone", jsonString);
    }

    @Implementation
    public void nativeAuthorizeMessage(AuthorizeMessage message) {
        record("nativeAuthorizeMessage", message);
    }

    @Implementation
    public void nativeOnExternalImageClick(String viewID, String imageID) {
        record("nativeOnExternalImageClick", viewID, imageID);
    }

    @Implementation
    public void nativeOnStartRecord() {
        record("nativeOnStartRecord");
    }

    @Implementation
    public void nativeOnStopRecord(String filePath, int time, String recordOutputMode, String audioID) {
        record("nativeOnStopRecord", filePath, time, recordOutputMode, audioID);
    }

    @Implementation
    public void nativeOnCancelRecord() {
        record("nativeOnCancelRecord");
    }
}
