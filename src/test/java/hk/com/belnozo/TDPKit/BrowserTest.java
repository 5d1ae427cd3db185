package hk.com.belnozo.TDPKit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEngine.class)
public class BrowserTest {
    private TDPActivity activity;
    private AegisMediaManager media;
    private RelativeLayout layout;

    @Before
    public void setUp() {
        ShadowEngine.reset();
        activity = Robolectric.buildActivity(TDPActivity.class).setup().get();
        media = activity.getAegisMediaManager();
        layout = activity.getRelativeLayout();
    }

    private View last(int fromEnd) {
        // fromEnd 0 is the most recently added child, and 1 is the one before it.
        return layout.getChildAt(layout.getChildCount() - 1 - fromEnd);
    }

    @Test
    public void browserLoadsShowsHidesMovesAndCloses() {
        int before = layout.getChildCount();
        // The last argument is the authorisation service type; -1 is outside the 0 to 4 used
        // below.
        long handle = media.createBrowser("http://127.0.0.1/page", 10, 20, 300, 200, -1);
        WebView web = (WebView) last(0);
        assertEquals("http://127.0.0.1/page", shadowOf(web).getLastLoadedUrl());
        assertEquals(10, ((RelativeLayout.LayoutParams) web.getLayoutParams()).leftMargin);
        // 0 hides this sized browser with GONE and pauses its page.
        media.setBrowserVisibility(handle, 0);
        assertEquals(View.GONE, web.getVisibility());
        assertTrue(shadowOf(web).wasOnPauseCalled());
        media.setBrowserVisibility(handle, 1);
        assertEquals(View.VISIBLE, web.getVisibility());
        media.moveBrowser(handle, 1, 2, 30, 40);
        assertEquals(2, ((RelativeLayout.LayoutParams) web.getLayoutParams()).topMargin);
        assertEquals(30, web.getLayoutParams().width);
        media.destroyBrowser(handle);
        assertEquals(before, layout.getChildCount());
        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    @Test
    public void backPostsBackEventOrCancelsAnAuthorisation() throws Exception {
        int before = layout.getChildCount();
        long handle = media.createBrowser("http://127.0.0.1/", 0, 0, 0, 0, -1);
        // A zero-size browser fills the parent and adds a second child after it, the one clicked
        // below.
        assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT, last(1).getLayoutParams().width);
        media.setBrowserVisibility(handle, 0);
        // Hiding makes that child INVISIBLE, yet clicking it still posts a BackEvent.
        assertEquals(View.INVISIBLE, last(0).getVisibility());
        last(0).performClick();
        // Back in a browser of type 3 sends cancel. By the count check, both browsers' views are
        // gone.
        media.createBrowser("http://127.0.0.1/login", 0, 0, 0, 0, 3);
        last(0).performClick();
        assertEquals(before, layout.getChildCount());
        ShadowEngine.drainGL(activity);
        // One of each: the plain browser's back posts BackEvent, and the type 3 browser's back
        // sends cancel.
        assertEquals(1, ShadowEngine.of("nativePostEvent").size());
        assertEquals(1, ShadowEngine.of("nativeAuthorizeMessage").size());
        AegisBrowserEvent event = (AegisBrowserEvent) ShadowEngine.of("nativePostEvent").get(0)[1];
        assertEquals("BackEvent", event.eventName);
        assertEquals(handle, event.handle);
        AuthorizeMessage message = (AuthorizeMessage) ShadowEngine.of("nativeAuthorizeMessage").get(0)[1];
        assertEquals("cancel", message.message);
        assertEquals(3, message.servicetype);
    }

    @Test
    public void authorisationFinishesOnTheUrlItsServiceWaitsFor() throws Exception {
        // For each type, the URL ending that finishes authorisation; type 4 has none.
        String[] awaited = {"?code=42", "#access_token=42", "?access_token=42", "?code=42", null};
        // A form that another type waits for must not finish this type.
        String[] other = {"#access_token=1", "?access_token=1", "?code=1", "#access_token=1", "?code=1"};
        for (int type = 0; type < 5; type++) {
            media.createBrowser("http://127.0.0.1/auth", 0, 0, 50, 50, type);
            WebView web = (WebView) last(0);
            // Non-matching URLs load normally, so the call returns false.
            assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/" + other[type]));
            if (awaited[type] == null) {
                continue; // type 4 has no completion rule
            }
            String url = "http://127.0.0.1/cb" + awaited[type];
            // The awaited URL is intercepted and removes the web view; the engine gets the full
            // URL as the result.
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
            assertNull(web.getParent());
            ShadowEngine.drainGL(activity);
            // Messages pile up across iterations, so type n's message is at index n.
            AuthorizeMessage message = (AuthorizeMessage) ShadowEngine.of("nativeAuthorizeMessage").get(type)[1];
            assertEquals(url, message.result);
            assertEquals(type, message.servicetype);
        }
    }

    // The share screen and the mail client check, the manager's other hand-offs.
    @Test
    public void shareScreenOpensEmailSmsOrPlainSend() {
        // Recipients split on ";" into EXTRA_EMAIL. The mailto intent arrives wrapped in a
        // chooser, under EXTRA_INTENT.
        media.openShareScreen("Hi", "Body", "email", "a@x.com;b@y.com", "");
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", email.getData().getScheme());
        assertArrayEquals(new String[] {"a@x.com", "b@y.com"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        media.openShareScreen("Hi", "Body", "sms", "5551234", "");
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("5551234", sms.getStringExtra("address"));
        assertEquals("Body", sms.getStringExtra("sms_body"));
        // An empty kind falls back to ACTION_SEND with the body as EXTRA_TEXT.
        media.openShareScreen("Hi", "Body", "", "", "");
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Body", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void mailClientIsPresentWhenAnActivityTakesMailto() {
        // By default no activity takes mailto, so this is false.
        assertFalse(media.isMailClientPresent());
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "org.example.mail";
        // Registers a handler for exactly the SENDTO intent with an empty mailto; only that makes
        // the check true.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null)), mail);
        assertTrue(media.isMailClientPresent());
    }
}
