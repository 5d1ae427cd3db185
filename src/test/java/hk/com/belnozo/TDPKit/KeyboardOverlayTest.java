package hk.com.belnozo.TDPKit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** The keyboard overlay and the voice record popup of AegisMediaManager. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEngine.class)
public class KeyboardOverlayTest {
    private TDPActivity activity;
    private AegisMediaManager media;

    @Before
    public void setUp() {
        ShadowEngine.reset();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TDPActivity.class);
        activity = Robolectric.buildActivity(TDPActivity.class, intent).setup().get();
        media = activity.getAegisMediaManager();
    }

    /**
     * Opens the keyboard. Robolectric's Activity.getCurrentFocus answers only what a test sets, so
     * it is given the window's focused view, as Android's answers.
     */
    private void open(String text, String r1CachePath, String enterKeyType, int multiLine, int password) {
        // The first and third arguments are given as empty strings in every test.
        media.openKeyboard("", text, "", r1CachePath, enterKeyType, multiLine, password);
        shadowOf(activity).setCurrentFocus(activity.getWindow().getDecorView().findFocus());
    }

    private EditText edit() {
        return activity.findViewById(R.id.tdpkit_edittext);
    }

    private Button done() {
        return activity.findViewById(R.id.tdpkit_done_button);
    }

    /** Each keyboard text sent to the engine, as "text|position|enter". */
    private List<String> sent() throws InterruptedException {
        ShadowEngine.drainGL(activity);
        // Entries join with "|", so "abcd||no" means an empty position and no Enter.
        return ShadowEngine.of("nativeKeyboardSendText").stream()
                .map(c -> c[1] + "|" + c[2] + "|" + c[3]).collect(Collectors.toList());
    }

    @Test
    public void singleLineForwardsTypedTextAndEditorAction() throws Exception {
        // A password value of 1 masks the text; 0 and 2 do not.
        open("abc", "", "go", 0, 1);
        assertTrue(media.isKeyboardShowing());
        EditText edit = edit();
        assertSame(activity.getRelativeLayout(), edit.getParent().getParent());
        assertTrue(edit.isSingleLine());
        // IME_FLAG_NO_EXTRACT_UI is always added to the action.
        assertEquals(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_GO, edit.getImeOptions());
        assertTrue(edit.getTransformationMethod() instanceof PasswordTransformationMethod);
        // A single-line field hides the done button and gives it zero width.
        assertEquals(View.INVISIBLE, done().getVisibility());
        assertEquals(0, done().getLayoutParams().width);

        edit.setText("abcd");
        edit.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertFalse(media.isKeyboardShowing());
        assertNull(edit());
        // Each change is sent with "no"; the editor action then resends the text with "yes" and
        // removes the overlay.
        assertEquals(Arrays.asList("abcd||no", "abcd||yes"), sent());
    }

    @Test
    public void multiLineForwardsOnDone() throws Exception {
        open("hi", "", "", 1, 0);
        assertFalse(edit().isSingleLine());
        // Multi-line input grows to at most 3 lines.
        assertEquals(3, edit().getMaxLines());
        assertNull(edit().getTransformationMethod());
        assertEquals(View.VISIBLE, done().getVisibility());
        assertTrue(done().getLayoutParams().width > 0);
        assertEquals("Done", done().getText().toString());

        done().performClick();
        assertFalse(media.isKeyboardShowing());
        // Only the "yes" from done is sent, because the text never changed.
        assertEquals(Arrays.asList("hi||yes"), sent());
    }

    @Test
    public void enterKeyTypesLabelsMaskingAndHardwareEnter() throws Exception {
        // An unknown type is labelled "Return" and acts as DONE.
        String[][] types = {{"go", "Go"}, {"done", "Done"}, {"next", "Next"}, {"search", "Search"},
                {"send", "Send"}, {"other", "Return"}};
        int[] ime = {EditorInfo.IME_ACTION_GO, EditorInfo.IME_ACTION_DONE, EditorInfo.IME_ACTION_NEXT,
                EditorInfo.IME_ACTION_SEARCH, EditorInfo.IME_ACTION_SEND, EditorInfo.IME_ACTION_DONE};
        for (int i = 0; i < types.length; i++) {
            open("", "", types[i][0], 0, 2);
            assertEquals(types[i][1], done().getText().toString());
            assertEquals(EditorInfo.IME_FLAG_NO_EXTRACT_UI | ime[i], edit().getImeOptions());
            assertNull(edit().getTransformationMethod());
        }

        // Reopening keeps one watcher; a hardware Enter in multi-line input adds a newline, no submit.
        open("x", "", "send", 1, 0);
        assertEquals("Send", done().getText().toString());
        edit().setText("y");
        edit().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(media.isKeyboardShowing());
        // One "y||no" shows a single watcher after reopening, and Enter leaves "\ny" without a
        // "yes".
        assertEquals(Arrays.asList("y||no", "\ny||no"), sent());

        // Without a focused view closeKeyboard leaves the keyboard showing.
        shadowOf(activity).setCurrentFocus(null);
        media.closeKeyboard();
        assertTrue(media.isKeyboardShowing());
    }

    @Test
    public void r1FromCachedImageForwardsR1() throws Exception {
        // The image file is a real PNG so that it can be decoded for the R1 button.
        File png = new File(activity.getCacheDir(), "r1.png");
        try (OutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        open("x", png.getPath(), "done", 0, 0);
        ImageButton r1 = activity.findViewById(R.id.tdpkit_R1_button);
        assertEquals(View.VISIBLE, r1.getVisibility());
        assertTrue(r1.getLayoutParams().width > 0);
        r1.performClick();
        assertFalse(media.isKeyboardShowing());
        // R1 sends the text with position "R1" and no Enter, then closes the keyboard.
        assertEquals(Arrays.asList("x|R1|no"), sent());

        // Without an image path R1 is hidden and has zero width.
        open("", "", "done", 0, 0);
        r1 = activity.findViewById(R.id.tdpkit_R1_button);
        assertEquals(View.INVISIBLE, r1.getVisibility());
        assertEquals(0, r1.getLayoutParams().width);
    }

    @Test
    public void voiceRecordPopupRecordsAndForwards() throws Exception {
        media.openVoiceRecordPopup();
        Button record = activity.findViewById(R.id.tdpkit_recordbutton);
        assertSame(activity.getRelativeLayout(), record.getParent().getParent());
        // Start, stop, start again, then done stops this last recording and removes the popup.
        record.performClick();
        assertEquals("Stop recording", record.getText().toString());
        record.performClick();
        assertEquals("Start recording", record.getText().toString());
        record.performClick();
        activity.findViewById(R.id.tdpkit_doneRecordButton).performClick();
        assertNull(activity.findViewById(R.id.tdpkit_recordbutton));

        // done stopped that recording; the reopened popup starts a new one
        media.openVoiceRecordPopup();
        record.performClick();
        assertEquals("Stop recording", record.getText().toString());
        activity.findViewById(R.id.tdpkit_cancelRecordButton).performClick();
        assertNull(activity.findViewById(R.id.tdpkit_recordbutton));
        media.openVoiceRecordPopup();
        media.closeVoiceRecordPopup();
        assertNull(activity.findViewById(R.id.tdpkit_recordbutton));

        ShadowEngine.drainGL(activity);
        // Done reports one file under Document in the files folder; cancel reports once, and
        // closeVoiceRecordPopup adds no cancel.
        String file = (String) ShadowEngine.of("nativeVoiceRecordPopupOnOk").get(0)[1];
        assertTrue(file, file.startsWith(activity.getFilesDir() + "/Document/"));
        assertEquals(1, ShadowEngine.of("nativeVoiceRecordPopupOnCancel").size());
    }

    /** A microphone that can't be prepared; as on a device, start then throws. */
    @Implements(MediaRecorder.class)
    public static class NoMicrophone extends ShadowMediaRecorder {
        /**
         * prepare declares no IOException here, so sneakyThrow lets it through as a device's
         * recorder would throw it.
         */
        @Implementation @Override
        protected void prepare() {
            KeyboardOverlayTest.<RuntimeException>sneakyThrow(new IOException("no microphone"));
        }

        @Implementation @Override
        protected void start() {
            throw new IllegalStateException("not prepared");
        }
    }

    /**
     * The cast is erased at run time, so a checked exception passes through a method that declares
     * none.
     */
    @SuppressWarnings("unchecked")
    static <E extends Throwable> void sneakyThrow(Throwable e) throws E {
        throw (E) e;
    }

    @Test
    @Config(shadows = {ShadowEngine.class, NoMicrophone.class})
    public void recordButtonStaysIdleWhenTheRecorderFails() {
        media.openVoiceRecordPopup();
        Button record = activity.findViewById(R.id.tdpkit_recordbutton);
        // Both clicks fail to record, and the label stays "Start recording".
        record.performClick();
        record.performClick();
        assertEquals("Start recording", record.getText().toString());
    }
}
