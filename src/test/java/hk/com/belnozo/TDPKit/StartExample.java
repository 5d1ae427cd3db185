package hk.com.belnozo.TDPKit;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Starts TDPActivity the way Android would, with Robolectric as the host, and prints what it
 * shows and what reaches the engine. Run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEngine.class)
public class StartExample {
    @Test
    public void start() {
        // The extras become launch data: "startPage" ends up in the parameter map given to
        // nativeInitGL, and the api key is passed beside it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TDPActivity.class);
        intent.putExtra("startPage", "home");
        intent.putExtra("wxiQoApiKey", "example-api-key");
        // setup() runs create, start and resume, as a launch would.
        TDPActivity activity = Robolectric.buildActivity(TDPActivity.class, intent).setup().get();

        System.out.println("Started " + activity.getClass().getName() + ", view tree:");
        print(activity.getWindow().getDecorView(), "  ");
        // The GL surface is the host's to create; Robolectric has none, so it is created here.
        activity.getAegisGLView().getAegisRenderer().onSurfaceCreated(null, null);
        // In each recorded call, index 1 holds the launch parameter map and index 2 the api key.
        for (Object[] call : ShadowEngine.of("nativeInitGL")) {
            System.out.println("Launch parameters handed to the engine: " + call[1] + ", api key " + call[2]);
        }
    }

    /**
     * Prints the tree depth first, indenting each level two more spaces than its parent.
     */
    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getSimpleName()
                + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
