package hk.com.belnozo.TDPKit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEngine.class)
public class TDPActivityTest {
    @Before
    public void setUp() {
        // Recorded calls are static and outlive a test, so they are cleared here; otherwise get(0)
        // below could see another test's launch.
        ShadowEngine.reset();
    }

    @Test
    public void startsAndHandsLaunchExtrasToTheRenderer() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TDPActivity.class);
        intent.putExtra("startPage", "home");
        intent.putExtra("wxiQoApiKey", "key-1");
        TDPActivity activity = Robolectric.buildActivity(TDPActivity.class, intent).setup().get();

        // The GL view sits directly in the activity's RelativeLayout, not in a wrapper.
        assertSame(activity.getRelativeLayout(), activity.getAegisGLView().getParent());
        // Robolectric never creates a GL surface. Only this call hands the launch data to
        // nativeInitGL.
        activity.getAegisGLView().getAegisRenderer().onSurfaceCreated(null, null);
        Object[] init = ShadowEngine.of("nativeInitGL").get(0);
        @SuppressWarnings("unchecked")
        Map<String, String> params = (Map<String, String>) init[1];
        assertEquals("home", params.get("startPage"));
        assertEquals("key-1", init[2]);
    }
}
