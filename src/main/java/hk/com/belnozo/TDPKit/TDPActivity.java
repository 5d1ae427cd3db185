package hk.com.belnozo.TDPKit;

import android.os.Bundle;

/**
 * The launcher activity; all of its work is done by TDPResidentActivity.
 */
public class TDPActivity extends TDPResidentActivity {

    private static final String TAG = "TDPKit_TDPActivity";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super first, so the engine host is fully set up before this runs.
        super.onCreate(savedInstanceState);
        AegisLog.d(TAG, "onCreate");
    }
}
