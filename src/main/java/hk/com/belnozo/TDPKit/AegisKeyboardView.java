/*
 * Shows a text-entry bar over the GL view, built from an inflated layout, and forwards what the
 * user types to native code through AegisGLView.ForwardKeyboardText. openKeyboard attaches the
 * layout to the activity's RelativeLayout, sets the EditText up for single-line, multi-line or
 * password input, installs a TextWatcher that forwards each edit, and shows the soft keyboard. It
 * also sizes and labels an optional R1 image button and a done button from the caller's arguments.
 * Confirming with the IME action, the done button or the R1 button forwards the final text with a
 * position tag and closes the bar. closeKeyboard detaches the layout and the watcher, and
 * openKeyboard always calls it first.
 */
package hk.com.belnozo.TDPKit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

public class AegisKeyboardView implements View.OnClickListener {
    private static final String TAG = "TDPKit_AegisKeyboardView";
    private TDPResidentActivity mActivity;
    /**
     * Widths from the layout file, captured once so openKeyboard can restore a button after
     * collapsing it to width 0.
     */
    int nR1ImageBtnOriWidth = 0;
    int nDoneButtonOriWidth = 0;
    /**
     * Set true at the end of openKeyboard and false when closeKeyboard removes the layout.
     */
    private boolean bKeyboardShowing;
    /**
     * Inflated once with no parent and reused by every openKeyboard, which moves it into the
     * activity's layout on each open.
     */
    RelativeLayout keyboardLayout;

    private EditText edittext;
    /**
     * The watcher now attached to edittext, kept so it can be removed before text is set from code
     * or when the keyboard closes.
     */
    private TextWatcher mTextWatcher;

    public AegisKeyboardView(TDPResidentActivity activity) {
        mActivity = activity;
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        keyboardLayout = (RelativeLayout) inflater.inflate(R.layout.tdpkit_keyboard, null);
        ImageButton R1ImgButton = (ImageButton) keyboardLayout.findViewById(R.id.tdpkit_R1_button);
        if (R1ImgButton != null) {
            ViewGroup.LayoutParams params = R1ImgButton.getLayoutParams();
            nR1ImageBtnOriWidth = params.width;
        }
        Button doneButton = (Button) keyboardLayout.findViewById(R.id.tdpkit_done_button);
        if (doneButton != null) {
            ViewGroup.LayoutParams params = doneButton.getLayoutParams();
            nDoneButtonOriWidth = params.width;
        }

        bKeyboardShowing = false;
        edittext = null;
        mTextWatcher = null;
    }

    @Override
    public void onClick(View v) {
        // Views are looked up through the activity, so they only match while keyboardLayout is
        // attached. Done sends the text with enterPressed true and an empty position. R1 sends it
        // with position R1 and enterPressed false. Both then close the keyboard. Clicks on the
        // background image match neither id and are ignored.
        Button doneButton = (Button) mActivity.findViewById(R.id.tdpkit_done_button);
        if (doneButton != null && doneButton.getId() == v.getId()) {
            EditText edittext = (EditText) mActivity.findViewById(R.id.tdpkit_edittext);
            if (edittext != null) {
                mActivity.getAegisGLView().ForwardKeyboardText(edittext.getText().toString(), "", true);
            }
            closeKeyboard();
        } else {
            ImageButton R1ImgButton = (ImageButton) mActivity.findViewById(R.id.tdpkit_R1_button);
            if (R1ImgButton != null && R1ImgButton.getId() == v.getId()) {
                EditText edittext = (EditText) mActivity.findViewById(R.id.tdpkit_edittext);
                if (edittext != null) {
                    mActivity.getAegisGLView().ForwardKeyboardText(edittext.getText().toString(), "R1", false);
                }
                closeKeyboard();
            }
        }
    }

    /**
     * Downloads the R1 button image off the UI thread and shows it when done. The button's old
     * bitmap is cleared as soon as the task is created.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageButton bmImage;

        public DownloadImageTask(ImageButton bmImage) {
            this.bmImage = bmImage;
            this.bmImage.setImageBitmap(null);
        }

        protected Bitmap doInBackground(String... urls) {
            // Only the first URL is used. On any failure the error is logged and null is returned,
            // so the button becomes visible with no image.
            String urldisplay = urls[0];
            Bitmap icon = null;
            try (InputStream in = new URL(urldisplay).openStream()) {
                icon = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                AegisLog.d("Error", e.getMessage());
                e.printStackTrace();
            }
            return icon;
        }

        /**
         * Runs on the UI thread, where the button may be changed.
         */
        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
            bmImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * R1ImageNetPath, R1ImageCachePath and enterKeyType must be non-null, since length() and
     * equals() are called on them. multiLine counts as true when positive; isPassword counts only
     * when it is exactly 1.
     */
    public void openKeyboard(final String hint, final String inText, String R1ImageNetPath, String R1ImageCachePath, String enterKeyType, int multiLine, int isPassword) {

        closeKeyboard();

        final boolean bMultiLine = ((multiLine > 0) ? true : false) ;
        if (keyboardLayout != null) {
            // The layout may still be attached if closeKeyboard skipped its cleanup. addView
            // throws when a view already has a parent, so it is detached here first.
            ViewGroup parent = (ViewGroup) keyboardLayout.getParent();
            if (parent != null) {
                parent.removeView(keyboardLayout);
            }

            mActivity.getRelativeLayout().addView(keyboardLayout);
            edittext = (EditText) mActivity.findViewById(R.id.tdpkit_edittext);
            if (edittext != null) {
                // Single-line fields keep the IME compact (no fullscreen extract UI) and show the
                // action key chosen by enterKeyType. Multi-line fields show up to three lines.
                if (!bMultiLine) {
                    edittext.setSingleLine(true);
                    edittext.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | getImeOption(enterKeyType));
                } else {
                    edittext.setSingleLine(false);
                    edittext.setMaxLines(3);
                }

                // Set before the watcher is attached, so the initial text is not echoed back to
                // native code; a watcher that closeKeyboard left in place is dropped first.
                edittext.removeTextChangedListener(mTextWatcher);
                mTextWatcher = null;
                edittext.setText(inText);

                // Any other isPassword value, such as 0 or 2, shows plain text.
                if (1 == isPassword) {
                    edittext.setTransformationMethod(new PasswordTransformationMethod());
                } else {
                    edittext.setTransformationMethod(null);
                }


                // Puts the cursor after the initial text so typing appends to it.
                edittext.setSelection(edittext.getText().length());

                if (mTextWatcher == null) {
                    mTextWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {}

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Forwards the whole current text on each change, always with an empty
                            // position and enterPressed false. Only the confirm paths send true.
                            if (edittext != null) {
                                mActivity.getAegisGLView().ForwardKeyboardText(edittext.getText().toString(), "", false);
                            }
                        }
                    };
                    edittext.addTextChangedListener(mTextWatcher);
                }

                edittext.setOnEditorActionListener(new EditText.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        AegisLog.d(TAG, "hahaha");
                        boolean handled = false;
                        // The IME action key (in single-line mode, or any call without a KeyEvent)
                        // confirms: the text goes out with enterPressed true and the keyboard
                        // closes through the activity. A hardware Enter in multi-line mode returns
                        // false, leaving the key to the EditText's default handling.
                        if (!bMultiLine || event == null) {
                            mActivity.getAegisGLView().ForwardKeyboardText(edittext.getText().toString(), "", true);
                            mActivity.closeKeyboard();
                            handled = true;
                        } else {
                            int keyCode = event.getKeyCode();
                            if (keyCode == KeyEvent.KEYCODE_ENTER) {

                            }
                        }
                        return handled;
                    }
                });

                // showSoftInput acts on a focused view, so focus is requested first.
                edittext.requestFocus();

                InputMethodManager inputManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(edittext, 0);

            }

            ImageButton R1ImgButton = (ImageButton) mActivity.findViewById(R.id.tdpkit_R1_button);
            if (R1ImgButton != null) {
                boolean bImgSet = false;
                // A cached file takes priority. The network path is tried only when the cache path
                // is empty or fails to decode, and only if it starts with http, which also covers
                // https.
                if (R1ImageCachePath.length() > 0) {
                    Bitmap bm = BitmapFactory.decodeFile(R1ImageCachePath);
                    if (bm != null) {
                        R1ImgButton.setImageBitmap(bm);
                        R1ImgButton.setVisibility(View.VISIBLE);
                        R1ImgButton.setOnClickListener(this);
                        bImgSet = true;
                    }
                }

                if (!bImgSet && R1ImageNetPath.length() > 0 && R1ImageNetPath.startsWith("http")) {
                    new DownloadImageTask(R1ImgButton)
                            .execute(R1ImageNetPath);
                    // Hidden until the download finishes; onPostExecute makes it visible again.
                    R1ImgButton.setVisibility(View.INVISIBLE);
                    R1ImgButton.setOnClickListener(this);
                    bImgSet = true;
                }

                AegisLog.d(TAG, "nR1ImageBtnOriWidth :" + nR1ImageBtnOriWidth);
                // With no image, the button is collapsed to zero width and loses its click
                // handler. With an image, the width recorded in the constructor is restored.
                if (!bImgSet) {
                    ViewGroup.LayoutParams params = R1ImgButton.getLayoutParams();
                    params.width = 0;
                    R1ImgButton.setLayoutParams(params);
                    R1ImgButton.setVisibility(View.INVISIBLE);
                    R1ImgButton.setOnClickListener(null);
                } else {
                    ViewGroup.LayoutParams params = R1ImgButton.getLayoutParams();
                    params.width = nR1ImageBtnOriWidth;
                    R1ImgButton.setLayoutParams(params);
                }
            }

            Button doneButton = (Button) mActivity.findViewById(R.id.tdpkit_done_button);
            if (doneButton != null) {
                // The done button is shown at full width only for multi-line input. In single-line
                // mode it is collapsed to zero width and the IME action key confirms instead.
                if (bMultiLine) {
                    ViewGroup.LayoutParams params = doneButton.getLayoutParams();
                    params.width = nDoneButtonOriWidth;
                    doneButton.setLayoutParams(params);
                    doneButton.setVisibility(View.VISIBLE);
                } else {
                    ViewGroup.LayoutParams params = doneButton.getLayoutParams();
                    params.width = 0;
                    doneButton.setLayoutParams(params);
                    doneButton.setVisibility(View.INVISIBLE);
                }

                doneButton.setOnClickListener(this);
                String word = getEnterKeyLabel(enterKeyType, bMultiLine);

                doneButton.setText(word);
            }

            ImageView bgImgView = (ImageView) mActivity.findViewById(R.id.tdpkit_background_image);
            if (bgImgView != null) {
                // Setting a listener makes the background clickable, so taps on it are consumed by
                // onClick without effect.
                bgImgView.setOnClickListener(this);
            }

            bKeyboardShowing = true;

        }
    }

    public void closeKeyboard() {
        if (keyboardLayout == null) {
            return;
        }

        if (mActivity == null) {
            return;
        }

        // All cleanup below runs only when the activity has a focused view. Otherwise the layout
        // stays attached and bKeyboardShowing keeps its value.
        if (mActivity.getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The focused view's window token identifies the window whose soft keyboard is hidden.
            inputManager.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), 0);

            Button doneButton = (Button) mActivity.findViewById(R.id.tdpkit_done_button);
            if (doneButton != null) {
                doneButton.setOnClickListener(null);
            }

            mActivity.getRelativeLayout().removeView(keyboardLayout);

            bKeyboardShowing = false;
            if (edittext != null) {
                // Removing the watcher stops later setText calls from code from being forwarded as
                // user edits.
                edittext.removeTextChangedListener(mTextWatcher);
            }
            mTextWatcher = null;

        }
    }

    public boolean isKeyboardShowing() {
        return bKeyboardShowing;
    }

    /**
     * Unknown types, including an empty string, fall back to the done label for multi-line input
     * and the return label for single-line input.
     */
    private String getEnterKeyLabel(String enterKeyType, boolean bMultiLine) {
        String word = "";
        if (enterKeyType.equals("go")) {
            word = mActivity.getResources().getString(R.string.tdpkit_keyboard_go);
        } else if (enterKeyType.equals("done")) {
            word = mActivity.getResources().getString(R.string.tdpkit_keyboard_done);
        } else if (enterKeyType.equals("next")) {
            word = mActivity.getResources().getString(R.string.tdpkit_keyboard_next);
        } else if (enterKeyType.equals("search")) {
            word = mActivity.getResources().getString(R.string.tdpkit_keyboard_search);
        } else if (enterKeyType.equals("send")) {
            word = mActivity.getResources().getString(R.string.tdpkit_keyboard_send);
        } else {
            if (bMultiLine) {
                word = mActivity.getResources().getString(R.string.tdpkit_keyboard_done);
            } else {
                word = mActivity.getResources().getString(R.string.tdpkit_keyboard_return);
            }
        }
        return word;
    }

    /**
     * Unknown types map to IME_ACTION_DONE, the same as done; for example, send gives
     * IME_ACTION_SEND.
     */
    private int getImeOption(String enterKeyType) {
        int nImeOption = EditorInfo.IME_ACTION_DONE;
        if (enterKeyType.equals("go")) {
            nImeOption = EditorInfo.IME_ACTION_GO;
        } else if (enterKeyType.equals("done")) {
            nImeOption = EditorInfo.IME_ACTION_DONE;
        } else if (enterKeyType.equals("next")) {
            nImeOption = EditorInfo.IME_ACTION_NEXT;
        } else if (enterKeyType.equals("search")) {
            nImeOption = EditorInfo.IME_ACTION_SEARCH;
        } else if (enterKeyType.equals("send")) {
            nImeOption = EditorInfo.IME_ACTION_SEND;
        }
        return nImeOption;
    }
}
