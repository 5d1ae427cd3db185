package hk.com.belnozo.TDPKit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;

import hk.com.belnozo.TDPKit.photopicker.MediaItem;
import hk.com.belnozo.TDPKit.photopicker.PhotoPickerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEngine.class)
public class PhotoPickerTest {
    /** The device's MediaStore: one photo and one video older than it, one photo older still. */
    public static class Media extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // date_added orders the rows across both queries: new.jpg 30, clip.mp4 20, old.jpg 10.
            // This is the grid order asserted below.
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "_data", "date_added"});
            if (uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
                cursor.addRow(new Object[] {7, "/sdcard/clip.mp4", 20});
            } else {
                cursor.addRow(new Object[] {1, "/sdcard/new.jpg", 30});
                cursor.addRow(new Object[] {2, "/sdcard/old.jpg", 10});
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private TDPActivity activity;
    private ShadowActivity shadow;
    private AegisMediaManager media;

    @Before
    public void setUp() {
        ShadowEngine.reset();
        // Registered under MediaStore's authority, so the image and video content URIs resolve
        // here.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // AsyncTask work runs on the calling thread, so the grid and thumbnails are ready when
        // setup() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(TDPActivity.class).setup().get();
        shadow = shadowOf(activity);
        media = activity.getAegisMediaManager();
    }

    /** Makes path a 1 s video whose middle frame can be read. */
    private static void video(String path) {
        ShadowMediaMetadataRetriever.addMetadata(path, 18, "64");   // width
        ShadowMediaMetadataRetriever.addMetadata(path, 19, "48");   // height
        ShadowMediaMetadataRetriever.addMetadata(path, 9, "1000");  // duration
        // Frame times are in microseconds, so 500000 is 0.5 s, the middle of the 1000 ms duration.
        ShadowMediaMetadataRetriever.addFrame(path, 500000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
    }

    /** Returns the result to the activity and what it forwarded through ForwardPhotoPickerDone. */
    private String forwarded(Intent request, int resultCode, Intent result) throws Exception {
        // A null request skips delivery, for a choice dialog cancelled before any activity
        // started.
        if (request != null) {
            shadow.receiveResult(request, resultCode, result);
        }
        // The activity passes results to the engine on the GL thread, so that thread is drained
        // before reading.
        ShadowEngine.drainGL(activity);
        List<Object[]> calls = ShadowEngine.of("nativePhotoPickerDone");
        // The most recent call is returned. Index 1 is the JSON string after the method name, and
        // with no call recorded this throws.
        return (String) calls.get(calls.size() - 1)[1];
    }

    @Test
    public void eachTypeStartsItsPickerOrCaptureAndSeveralOfferAChoice() throws Exception {
        String[] types = {"photo", "camera", "video", "photoAndVideo", "videoCamera"};
        String[] starts = {"photo", MediaStore.ACTION_IMAGE_CAPTURE, "video", "photoAndVideo", MediaStore.ACTION_VIDEO_CAPTURE};
        for (int i = 0; i < types.length; i++) {
            media.OpenPhotoPicker(types[i]);
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            Intent intent = started.intent;
            // Request codes follow the order of types: photo 10001 through videoCamera 10005.
            assertEquals(10001 + i, started.requestCode);
            // Pickers are this app's activity with the type in an extra. Captures are implicit
            // intents known by their action.
            assertEquals(starts[i], intent.getComponent() != null ? intent.getStringExtra("type") : intent.getAction());
        }
        media.OpenPhotoPicker("photo|selfie|camera"); // an unknown type is not offered
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[] {"Photo", "Camera"}, shadowOf(dialog).getItems());
        // Item 1 is Camera, which starts the capture with its own request code 10002.
        shadowOf(dialog).clickOnItem(1);
        assertEquals(10002, shadow.getNextStartedActivityForResult().requestCode);
        media.OpenPhotoPicker("photo|camera");
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        ShadowLooper.idleMainLooper();
        // Cancelling the choice forwards an empty string, with no activity result at all.
        assertEquals("", forwarded(null, 0, null));
    }

    @Test
    public void pickerListsMediaNewestFirstAndTheActivityForwardsThePick() throws Exception {
        video("/sdcard/clip.mp4");
        media.OpenPhotoPicker("photoAndVideo");
        Intent request = shadow.getNextStartedActivityForResult().intent;
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, request).setup().get();
        GridView grid = picker.findViewById(R.id.tdpkit_gridview);
        assertEquals(3, grid.getCount());
        assertEquals("/sdcard/new.jpg", ((MediaItem) grid.getItemAtPosition(0)).path);
        assertEquals("/sdcard/old.jpg", ((MediaItem) grid.getItemAtPosition(2)).path);
        // The video's cell shows its written thumbnail under the play overlay.
        String thumbnail = ((MediaItem) grid.getItemAtPosition(1)).thumbnail;
        assertTrue(new File(thumbnail).length() > 0);
        assertTrue(((ImageView) grid.getChildAt(1)).getDrawable() instanceof LayerDrawable);

        grid.performItemClick(null, 0, 0);
        String json = forwarded(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // JSONObject escapes '/' as "\/".
        assertEquals("{\"path\":\"\\/sdcard\\/new.jpg\"}", json);
        picker = Robolectric.buildActivity(PhotoPickerActivity.class, request).setup().get();
        ((GridView) picker.findViewById(R.id.tdpkit_gridview)).performItemClick(null, 1, 1);
        Intent result = shadowOf(picker).getResultIntent();
        // A video pick is returned as "v," then the thumbnail path, a comma, and the video path.
        assertEquals("v," + thumbnail + ",/sdcard/clip.mp4", result.getStringExtra("result"));
        JSONObject picked = new JSONObject(forwarded(request, Activity.RESULT_OK, result));
        assertEquals("/sdcard/clip.mp4", picked.getString("path"));
        assertEquals(thumbnail, picked.getString("thumbnail"));
        // A cancelled picker forwards an empty string.
        assertEquals("", forwarded(request, Activity.RESULT_CANCELED, null));
    }

    @Test
    public void captureResultsForwardTheTakenPhotoAndVideo() throws Exception {
        media.OpenPhotoPicker("camera");
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture result carries no intent. The forwarded path is that of the EXTRA_OUTPUT URI
        // the capture request named.
        assertEquals(output.getPath(), new JSONObject(forwarded(camera, Activity.RESULT_OK, null)).getString("path"));

        media.OpenPhotoPicker("videoCamera");
        Intent videoCamera = shadow.getNextStartedActivityForResult().intent;
        // Registered before the result arrives, since the thumbnail is made when the result is
        // handled.
        video("/sdcard/taken.mp4");
        JSONObject picked = new JSONObject(forwarded(videoCamera, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///sdcard/taken.mp4"))));
        assertEquals("/sdcard/taken.mp4", picked.getString("path"));
        assertTrue(new File(picked.getString("thumbnail")).length() > 0);
    }
}
