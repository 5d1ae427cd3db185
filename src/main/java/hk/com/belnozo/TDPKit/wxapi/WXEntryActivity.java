/*
 * Inherits WeChat callback handling from WXEntryActivityBase unchanged and adds one debug log line
 * when the activity is created.
 */
package hk.com.belnozo.TDPKit.wxapi;

import android.os.Bundle;

import hk.com.belnozo.TDPKit.AegisLog;

public class WXEntryActivity extends WXEntryActivityBase 
{

	private static final String TAG = "TDPKit_WXEntryActivity";
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AegisLog.d(TAG, "onCreate");
    }	
}
