/*
 * Receives WeChat payment callbacks: the intent is passed to an IWXAPI built from the stored app
 * id, and the response is turned into a result string broadcast within this app's package.
 * Requests are ignored, and the activity finishes after every response.
 */
package hk.com.belnozo.TDPKit.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import hk.com.belnozo.TDPKit.AegisLog;
import hk.com.belnozo.TDPKit.Social.CSocialSecretKeeper;

public class WXPayEntryActivityBase extends Activity implements IWXAPIEventHandler 
{
	private static final String TAG = "TDPKit_WXPayEntryActivityBase";
    private IWXAPI api;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AegisLog.d(TAG, "onCreate");
        
        String strWeChatAppId=CSocialSecretKeeper.GetWeChatAppId(this);
		
		if(strWeChatAppId!=null)
		if(strWeChatAppId.length()>0)
		{
			api = WXAPIFactory.createWXAPI(this, strWeChatAppId, false);
	        api.handleIntent(getIntent(), this);        	
		}
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);

		if(api!=null)
			api.handleIntent(intent, this);
	}	
	
	@Override
	public void onReq(BaseReq req) {}

	@Override
	public void onResp(BaseResp resp) {

		String result="error";
		
		// Maps the SDK error code to a result name; for example, -2 gives "userAbort", while -1 or
		// any other unlisted code gives "error".
		switch (resp.errCode) {
		case 0:
			result = "success";
			break;
		case -2:
			result = "userAbort";
			break;
		case -5:
			result = "systemNotSupported";
			break;
		default:
			result = "error";
			break;
		}
		
		AegisLog.d(TAG, "onResp result : "+result);
		AegisLog.d(TAG, "onResp resp.errCode : "+resp.errCode);
				
		if(resp.errStr!=null)
			AegisLog.d(TAG, "onResp resp.errStr : "+resp.errStr);

		// pay response from WeChat
		if(resp.getType()==5)
		{
			// Listeners read only the "result" extra, and the package restriction keeps the
			// broadcast inside this app.
			Intent msgIntent = new Intent("hk.com.belnozo.TDPKit.WeChatPay");
			msgIntent.putExtra("result", result);
			msgIntent.setPackage(getPackageName());
			sendBroadcast(msgIntent);
		}		
		
		// Finishing happens for every response type, including those that sent no broadcast.
		finish();		
	}
}
