package hk.com.belnozo.TDPKit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Touch events from AegisGLView and the shake gesture, as they reach the engine. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEngine.class)
public class TouchAndShakeTest {
    private TDPActivity activity;
    private Sensor accelerometer;

    @Before
    public void setUp() {
        ShadowEngine.reset();
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric's SensorManager has no sensors until one is added, and the shake gesture
        // needs an accelerometer to listen to.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
        activity = Robolectric.buildActivity(TDPActivity.class, new Intent(app, TDPActivity.class)).setup().get();
    }

    /**
     * Touches reach the engine through the GL thread, so it is drained before the calls are read.
     * The reset leaves each call of this helper seeing only its own events.
     */
    private List<AegisEvent> touch(MotionEvent... events) throws InterruptedException {
        for (MotionEvent e : events) {
            activity.getAegisGLView().onTouchEvent(e);
        }
        ShadowEngine.drainGL(activity);
        List<AegisEvent> sent = new ArrayList<>();
        for (Object[] call : ShadowEngine.of("nativeOnTouchEvent")) {
            sent.add((AegisEvent) call[1]);
        }
        ShadowEngine.reset();
        return sent;
    }

    private static MotionEvent one(int action, float x, float y) {
        // The event time of 5 becomes the event's timestamp, which is checked below.
        return MotionEvent.obtain(0, 5, action, x, y, 0);
    }

    /**
     * Pointer ids are 0 and 1 and reach the engine as touch ids 1 and 2.
     */
    private static MotionEvent two(int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        props[1].id = 1;
        coords[0].x = x0;
        coords[0].y = y0;
        coords[1].x = x1;
        coords[1].y = y1;
        return MotionEvent.obtain(0, 5, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static void assertSent(List<AegisEvent> sent, int id, int status, int x, int y) {
        assertEquals(1, sent.size());
        AegisEvent e = sent.get(0);
        assertEquals(AegisGLView.TouchEvent, e.type);
        assertEquals(id, e.touchId);
        assertEquals(status, e.touchStatus);
        assertEquals(x, (int) e.touchPtX);
        assertEquals(y, (int) e.touchPtY);
    }

    @Test
    public void fingerDownMoveUpReachEngine() throws Exception {
        assertSent(touch(one(MotionEvent.ACTION_DOWN, 10, 20)), 1, AegisGLView.TouchDown, 10, 20);
        assertSent(touch(one(MotionEvent.ACTION_MOVE, 30, 40)), 1, AegisGLView.TouchMove, 30, 40);
        List<AegisEvent> up = touch(one(MotionEvent.ACTION_UP, 30, 40));
        assertSent(up, 1, AegisGLView.TouchUp, 30, 40);
        assertEquals(5, up.get(0).timestamp);
    }

    @Test
    public void smallMovesDroppedPointerEventsOnlyForTheirFingerCancelAsUp() throws Exception {
        // A move of 2 on x and 1 on y is dropped, so only the down arrives.
        assertSent(touch(one(MotionEvent.ACTION_DOWN, 10, 10), one(MotionEvent.ACTION_MOVE, 12, 11)),
                1, AegisGLView.TouchDown, 10, 10);
        // Pointer index 1 is packed into the action bits, so POINTER_DOWN and POINTER_UP name the
        // second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        assertSent(touch(two(MotionEvent.ACTION_POINTER_DOWN | second, 10, 10, 50, 50)), 2, AegisGLView.TouchDown, 50, 50);
        // The first finger moved only 1 and sends nothing; the second moved 10 and is sent.
        assertSent(touch(two(MotionEvent.ACTION_MOVE, 11, 11, 60, 60)), 2, AegisGLView.TouchMove, 60, 60);
        // The first finger moves 9 from its last sent point, 10,10, and two events go out, though
        // the second finger stayed at 60,60.
        assertEquals(2, touch(two(MotionEvent.ACTION_MOVE, 20, 20, 60, 60)).size());
        assertSent(touch(two(MotionEvent.ACTION_POINTER_UP | second, 20, 20, 60, 60)), 2, AegisGLView.TouchUp, 60, 60);
        // A cancel reaches the engine as TouchUp for the remaining finger.
        assertSent(touch(one(MotionEvent.ACTION_CANCEL, 20, 20)), 1, AegisGLView.TouchUp, 20, 20);
    }

    /**
     * Puts the whole reading on x; 30 is enough to count as a shake.
     */
    private void shake(float x) {
        SensorManager manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(manager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{x, 0, 0}).build());
    }

    /**
     * After 500 ms a new shake counts again, so the debounce window is no longer than that.
     */
    private void waitPastDebounce() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void shakeNotifiesUntilStopped() throws Exception {
        activity.startShakeGesture();
        shake(30);
        // A shake after stopping is ignored, so only the first one is counted.
        activity.stopShakeGesture();
        waitPastDebounce();
        shake(30);
        // Shake notifications go through the GL thread and appear only once it is drained.
        ShadowEngine.drainGL(activity);
        assertEquals(1, ShadowEngine.notifications("onshakegesture").size());
    }

    @Test
    public void shakeNeedsMoreThanThresholdAndIsDebounced() throws Exception {
        activity.startShakeGesture();
        // 2.6 times gravity, about 25.5, does not count. The next 30 counts, the one right after
        // it is debounced, and the one after the wait counts, giving 2.
        shake(SensorManager.GRAVITY_EARTH * 2.6f);
        shake(30);
        shake(30);
        waitPastDebounce();
        shake(30);
        ShadowEngine.drainGL(activity);
        assertEquals(2, ShadowEngine.notifications("onshakegesture").size());
    }
}
