package hk.com.belnozo.TDPKit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEngine.class)
public class ExternalImageSensorTest {
    private TDPActivity activity;
    private AegisMediaManager media;

    @Before
    public void setUp() {
        ShadowEngine.reset();
        activity = Robolectric.buildActivity(TDPActivity.class).setup().get();
        media = activity.getAegisMediaManager();
    }

    /** A size x size PNG file; the button's background shows which one is up. */
    private String image(int size) throws Exception {
        // The size is in the file name, so the three images do not overwrite each other.
        String path = activity.GetExternalCachePath() + size + ".png";
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return path;
    }

    private static int shown(View button, int touch) {
        if (touch >= 0) {
            // A negative touch sends no event and just reads the image currently shown.
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, touch, 1, 1, 0));
        }
        return button.getBackground().getIntrinsicWidth();
    }

    @Test
    public void externalImageClicksSwapsShowsDisablesMovesAndCloses() throws Exception {
        RelativeLayout layout = activity.getRelativeLayout();
        int before = layout.getChildCount();
        // Image 10 is the normal state, 20 the pressed state and 30 the disabled state; the other
        // paths are left empty.
        long handle = media.CreateExternalImage(10, 20, 30, 40, 1, "view-1", "widget-2",
                image(10), "", image(20), "", "", "", image(30));
        View button = layout.getChildAt(before);
        assertEquals(10, shown(button, -1));
        assertEquals(20, shown(button, MotionEvent.ACTION_DOWN));
        assertEquals(10, shown(button, MotionEvent.ACTION_UP));
        // A click must post the two ids to the engine, view id first, then widget id.
        button.performClick();
        ShadowEngine.drainGL(activity);
        assertArrayEquals(new Object[] {"nativeOnExternalImageClick", "view-1", "widget-2"},
                ShadowEngine.of("nativeOnExternalImageClick").get(0));

        media.ShowExternalImage(handle, 0);
        assertEquals(View.INVISIBLE, button.getVisibility());
        media.DisableExternalImage(handle, 1);
        assertFalse(button.isEnabled());
        // Disabled shows the 30 image; enabling again returns to 10.
        assertEquals(30, shown(button, -1));
        media.DisableExternalImage(handle, 0);
        assertEquals(10, shown(button, -1));
        // Arguments are x, y, width and height, so leftMargin becomes 1 and height 4.
        media.MoveExternalImage(handle, 1, 2, 3, 4);
        assertEquals(1, ((RelativeLayout.LayoutParams) button.getLayoutParams()).leftMargin);
        assertEquals(4, button.getLayoutParams().height);
        media.DestroyExternalImage(handle);
        assertEquals(before, layout.getChildCount());
    }

    @Test
    public void sensorReadingsReachTheEngineWithCallbackAndUserData() throws Exception {
        // Added before CreateSensor so there is an accelerometer for it to use.
        ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(SensorManager.class));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        long handle = media.CreateSensor("accelerometer");
        // Rate 20 and two values, 111 and 222, that must come back unchanged in each event.
        assertTrue(media.StartSensor(handle, 20, 111L, 222L));
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {9.8f, 0, 0}).build());
        ShadowEngine.drainGL(activity);
        AegisSensorEvent event = (AegisSensorEvent) ShadowEngine.of("nativeSensorEvent").get(0)[1];
        assertEquals(111L, event.callback);
        assertEquals(222L, event.userData);
        // values[0] must pass through exactly, so the delta is 0.
        assertEquals(9.8f, event.values[0], 0f);
        assertTrue(media.StopSensor(handle));
        assertTrue(sensors.getListeners().isEmpty());
        assertTrue(media.StartSensor(handle, 20, 1L, 2L));
        media.DestroySensor(handle); // stops the running sensor
        assertTrue(sensors.getListeners().isEmpty());
        // A destroyed handle cannot start again, and an unknown handle cannot stop.
        assertFalse(media.StartSensor(handle, 20, 1L, 2L));
        assertFalse(media.StopSensor(999));
    }
}
