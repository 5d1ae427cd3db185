package hk.com.belnozo.TDPKit.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;

import hk.com.belnozo.TDPKit.AegisGLView;
import hk.com.belnozo.TDPKit.ShadowEngine;
import hk.com.belnozo.TDPKit.TDPActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEngine.class)
public class GestureDetectorTest {
    private final List<String> seen = new ArrayList<>();
    private AegisGLView view;

    @Before
    public void setUp() {
        view = Robolectric.buildActivity(TDPActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TDPActivity.class)).setup().get().getAegisGLView();
    }

    /**
     * Down time is always 0; only the event time varies, and the detectors time durations and
     * velocities by it.
     */
    private static MotionEvent touch(int action, long time, float x, float y) {
        return MotionEvent.obtain(0, time, action, x, y, 0);
    }

    /**
     * Values are truncated to int before they are compared.
     */
    private void record(String what, AegisGestureEvent e) {
        seen.add(what + " " + (int) e.x + "," + (int) e.y + " d" + (int) e.deltaX + "," + (int) e.deltaY
                + " v" + (int) e.velocityX + "," + (int) e.velocityY);
    }

    private LongPressGestureDetector longPress(int duration) {
        return new LongPressGestureDetector(view, duration) {
            @Override public void onLongPressBegan(AegisGestureEvent e) { record("began", e); }
            @Override public void onLongPressChanged(AegisGestureEvent e) { record("changed", e); }
            @Override public void onLongPressEnded(AegisGestureEvent e) { record("ended", e); }
        };
    }

    @Test
    public void longPressBeginsAfterTheDurationWithinTheDrift() {
        LongPressGestureDetector d = longPress(0); // falls back to 300 ms
        // Times below count from this down at 1000, so 299 ms is short of the 300 ms and 300 ms is
        // enough.
        d.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 1000, 100, 100));
        assertFalse(d.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 1299, 110, 90)));  // too soon
        assertTrue(d.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 1300, 110, 110)));  // 10 per axis passes
        assertTrue(d.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 1310, 110, 110)));  // first change always
        assertTrue(d.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 1320, 112, 108)));  // 2 or less: swallowed
        assertTrue(d.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 1330, 113, 110)));  // adds up to 3
        assertTrue(d.onTouchEvent(touch(MotionEvent.ACTION_UP, 1340, 113, 110)));
        // A long press always reports zero deltas and velocities.
        assertEquals(Arrays.asList("began 110,110 d0,0 v0,0", "changed 110,110 d0,0 v0,0",
                "changed 113,110 d0,0 v0,0", "ended 113,110 d0,0 v0,0"), seen);

        // Drifting more than 10 on one axis fails the press; a press never moved after it began
        // still ends.
        seen.clear();
        d = longPress(500);
        d.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 100, 100));
        // y drifts 11, more than 10, so the press fails and the later moves and the up are not
        // handled.
        assertFalse(d.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 111)));
        assertFalse(d.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 600, 100, 100)));
        assertFalse(d.onTouchEvent(touch(MotionEvent.ACTION_UP, 700, 100, 100)));
        // A new down starts a fresh press after a failed one.
        d.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 1000, 100, 100));
        assertFalse(d.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 1300, 100, 100)));
        // 500 ms after the down reaches the 500 ms duration.
        assertTrue(d.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 1500, 100, 100)));
        // It ends without any change, since it never moved after it began.
        assertTrue(d.onTouchEvent(touch(MotionEvent.ACTION_UP, 1600, 100, 100)));
        assertEquals(Arrays.asList("began 100,100 d0,0 v0,0", "ended 100,100 d0,0 v0,0"), seen);
    }

    @Test
    public void panBeginsAfter20AndReportsDeltasAndVelocities() {
        PanGestureDetector d = new PanGestureDetector(view) {
            @Override public void onPanBegan(AegisGestureEvent e) { record("began", e); }
            @Override public void onPanChanged(AegisGestureEvent e) { record("changed", e); }
            @Override public void onPanEnded(AegisGestureEvent e) { record("ended", e); }
        };
        d.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 0, 0));
        // 19 on each axis is short of 20, so the pan has not begun.
        assertFalse(d.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 19, -19)));
        // The pan begins at the current point with zero delta and velocity.
        assertTrue(d.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 20, 20, 0)));
        assertTrue(d.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 30, 22, 2)));   // 2 or less: swallowed
        // Measured from the last reported point, 20,0 at time 20: 30 and 15 over 15 ms give 2000
        // and 1000 per second.
        assertTrue(d.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 35, 50, 15)));  // 30 over 15 ms
        assertTrue(d.onTouchEvent(touch(MotionEvent.ACTION_UP, 60, 50, 15)));    // still: last velocity
        d.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 0, 0));
        d.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 110, 0, 30));
        d.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 120, 0, 40));
        // From 0,40 at 120 to 0,30 at 140: -10 over 20 ms gives -500 per second.
        assertTrue(d.onTouchEvent(touch(MotionEvent.ACTION_UP, 140, 0, 30)));    // moved: own velocity
        d.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 200, 0, 0));
        d.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 210, 25, 0));
        assertTrue(d.onTouchEvent(touch(MotionEvent.ACTION_UP, 220, 25, 0)));    // never changed, still
        assertEquals(Arrays.asList("began 20,0 d0,0 v0,0", "changed 50,15 d30,15 v2000,1000",
                "ended 50,15 d0,0 v2000,1000",
                "began 0,30 d0,0 v0,0", "changed 0,40 d0,10 v0,1000", "ended 0,30 d0,-10 v0,-500",
                "began 25,0 d0,0 v0,0", "ended 25,0 d0,0 v0,0"), seen);
    }
}
