package hk.com.belnozo.TDPKit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEngine.class)
public class ConnectivityTest {
    private TDPActivity activity;

    /** Makes the given network (or none) active and broadcasts the change as the platform does. */
    private void change(String typeName, int type, NetworkInfo.State state) {
        // A null typeName means no active network at all, the "NoConnection" case.
        NetworkInfo info = null;
        if (typeName != null) {
            info = ShadowNetworkInfo.newInstance(null, type, 0, true, state);
            // Robolectric's NetworkInfo has no type name; the platform's carries one.
            ReflectionHelpers.setField(info, "mTypeName", typeName);
        }
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The receiver runs on the main looper, so idle it before the next change.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void networkChangesNotifyTheEngineOncePerChange() throws Exception {
        // Reset before building the activity so that only this activity's notifications are
        // counted.
        ShadowEngine.reset();
        activity = Robolectric.buildActivity(TDPActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TDPActivity.class)).setup().get();

        change("WIFI", ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);    // first: notifies
        change("WIFI", ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);    // same: nothing
        change("MOBILE", ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED); // new type
        change("WIFI", ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED); // other type: ignored
        change("MOBILE", ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTING); // settles later
        change("MOBILE", ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED);
        change(null, 0, null);                                                        // no network: not again
        change("WIFI", ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        change(null, 0, null);
        change(null, 0, null);

        ShadowEngine.drainGL(activity);
        List<String> statuses = new ArrayList<>();
        for (Map<String, String> n : ShadowEngine.notifications("networkstatus")) {
            statuses.add(n.get("status"));
        }
        // Ten broadcasts give five notifications. Repeats, the other type's disconnect and
        // CONNECTING add none. MOBILE's disconnect reports NoConnection once, and the null after
        // it adds nothing.
        assertEquals(Arrays.asList("WIFI", "MOBILE", "NoConnection", "WIFI", "NoConnection"), statuses);
    }
}
