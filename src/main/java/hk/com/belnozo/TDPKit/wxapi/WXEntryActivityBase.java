/*
 * Receives WeChat SDK callbacks: on creation and on each new intent it passes the intent to an
 * IWXAPI built from the stored WeChat app id, and the SDK then calls onReq or onResp here. Login
 * responses are rebroadcast within this app's package as an SSO intent, share responses go to
 * TDPResidentActivity.SetWxResult, and a show-message request starts TDPActivity. The activity
 * finishes after any response and after a show-message request.
 */
package hk.com.belnozo.TDPKit.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import hk.com.belnozo.TDPKit.AegisLog;
import hk.com.belnozo.TDPKit.Social.CSocialSecretKeeper;
import hk.com.belnozo.TDPKit.TDPActivity;
import hk.com.belnozo.TDPKit.TDPResidentActivity;
import hk.com.belnozo.TDPKit.sso.SocialSecretBase;

public class WXEntryActivityBase extends Activity implements IWXAPIEventHandler 
{
	/**
	 * Stays null when no app id is stored, and onNewIntent checks for that before dispatching.
	 */
	private IWXAPI api;

	private static final String TAG = "TDPKit_WXEntryActivityBase";
	/**
	 * Set by subclasses through setApiKey and forwarded to TDPActivity as the "wxiQoApiKey" extra
	 * only when non-empty.
	 */
	private String mStrApiKey;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        String strWeChatAppId=CSocialSecretKeeper.GetWeChatAppId(this);
		
		// A null or empty app id leaves api unset, so no intent is dispatched to onReq or onResp.
		if(strWeChatAppId!=null)
		if(strWeChatAppId.length()>0)
		{
			api = WXAPIFactory.createWXAPI(this, strWeChatAppId, false);
	        api.handleIntent(getIntent(), this);        	
		}
    }

    protected void setApiKey(String apiKey)
    {
    	mStrApiKey=apiKey;
    }    
    
    /**
     * A null argument is ignored; otherwise the keys are stored through CSocialSecretKeeper.
     */
    protected void setSocialApiKey(SocialSecretBase socialSecretBase)
    {
    	if(socialSecretBase!=null)
    	{
			CSocialSecretKeeper.setSocialApiKey(socialSecretBase);
    	}
    }
    
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent consistent with the intent just handled.
		setIntent(intent);

		if(api!=null)
			api.handleIntent(intent, this);
	}	
	
	@Override
	public void onReq(BaseReq req) {
		AegisLog.d(TAG, "onReq");
		
		switch (req.getType()) {
		case 4: // show message from WeChat
			goToShowMsg((ShowMessageFromWX.Req) req);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) 
	{
		// result is "success" only for ERR_OK and "unknown" for unlisted codes, and errCode stays
		// empty in both cases; each listed error keeps result "error" with a fixed code string, so
		// ERR_USER_CANCEL gives result "error" and errCode "-2".
		String result="error";
		String errCode="";
		String errDesc="";
		
		if(resp.errStr!=null)
		{
			errDesc=resp.errStr;
		}
		
		switch (resp.errCode) 
		{
		case BaseResp.ErrCode.ERR_OK:
			result = "success";
			break;
		case BaseResp.ErrCode.ERR_SENT_FAILED:
			errCode="-3";
			break;
		case BaseResp.ErrCode.ERR_UNSUPPORT:
			errCode="-5";
			break;
		case BaseResp.ErrCode.ERR_COMM:
			errCode="-1";
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			errCode="-2";
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			errCode="-4";
			break;
		default:
			result = "unknown";
			break;
		}
		
		AegisLog.d(TAG, "onResp : resp.errCode : "+resp.errCode);
		AegisLog.d(TAG, "onResp : resp.errStr : "+errDesc);
		AegisLog.d(TAG, "onResp : "+result);
		
		// Exactly one SSO broadcast is sent per login response: the success one carries the auth
		// code and needs both a success result and a non-null code, and the failure one has no
		// code extra.
		if(resp instanceof SendAuth.Resp)
		{
			Log.d(TAG, "SendAuth.Resp");
			SendAuth.Resp sendAuthResp=(SendAuth.Resp)resp;
			boolean bSuccessSent=false;
			
			{
				if(result.equals("success"))
				if(sendAuthResp.code!=null)
				{
					bSuccessSent=true;
					Intent msgIntent = new Intent("hk.com.belnozo.TDPKit.SSO");
					// Setting the package limits delivery to receivers inside this app.
					msgIntent.setPackage(getPackageName());
					msgIntent.putExtra("serviceType", "wechat");
					msgIntent.putExtra("action", "login");
					msgIntent.putExtra("code", sendAuthResp.code);
					msgIntent.putExtra("errorDesc", "OK");
					sendBroadcast(msgIntent);
				}
			}
			if(!bSuccessSent)
			{
				{
					Intent msgIntent = new Intent("hk.com.belnozo.TDPKit.SSO");
					msgIntent.setPackage(getPackageName());
					msgIntent.putExtra("serviceType", "wechat");
					msgIntent.putExtra("action", "login");
					msgIntent.putExtra("errorDesc", "Failed");
					sendBroadcast(msgIntent);
				}				
			}
		}
		else if(resp instanceof SendMessageToWX.Resp)
		{
			Log.d(TAG, "SendMessageToWX.Resp");
			// Share results are handed over through a static call; any other response type is only
			// logged before finishing.
			TDPResidentActivity.SetWxResult(result, errCode, errDesc);
		}

		finish();
	}

	/**
	 * The message's media object is cast to WXAppExtendObject, and its extInfo is added as
	 * "wxExtInfo" only when the message description is non-null.
	 */
	private void goToShowMsg(ShowMessageFromWX.Req showReq) 
	{
		finish();
		WXMediaMessage wxMsg = showReq.message;		
		WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;

		Intent intent = new Intent(this, TDPActivity.class);
		if (wxMsg.description!= null) {
			intent.putExtra("wxExtInfo", obj.extInfo);
		}
		
		if(mStrApiKey!=null)
		if(mStrApiKey.length()>0)
		{
			intent.putExtra("wxiQoApiKey", mStrApiKey);
		}
		
		startActivity(intent);		
	}
}
