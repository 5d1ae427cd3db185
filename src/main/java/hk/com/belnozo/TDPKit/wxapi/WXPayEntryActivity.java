/*
 * Inherits WeChat payment callback handling from WXPayEntryActivityBase unchanged and adds one
 * debug log line on creation.
 */
package hk.com.belnozo.TDPKit.wxapi;

import android.os.Bundle;

import hk.com.belnozo.TDPKit.AegisLog;

public class WXPayEntryActivity extends WXPayEntryActivityBase
{
	private static final String TAG = "TDPKit_WXPayEntryActivity";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AegisLog.d(TAG, "onCreate");
    }		
}
