/*
 * Wraps the Sina Weibo SDK's single sign-on flow for one activity. initialize must run first: it
 * builds the AuthInfo and SsoHandler pair exactly once. sina_weibo_login then starts authorization
 * with an AuthListener, and the activity must pass its results through onActivityResult so the SDK
 * can finish. The listener reports each outcome back to the owning activity, either as a parameter
 * map or as an SSO notification carrying a status code.
 */
package hk.com.belnozo.TDPKit.Social;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import hk.com.belnozo.TDPKit.TDPResidentActivity;

import java.util.HashMap;
import java.util.Map;

public class CSinaWeiboHelper {
	private static final String TAG = "TDPKit_CSinaWeiboHelper";
    private TDPResidentActivity mActivity = null;
    
    /** 微博 Web 授权接口类，提供登陆等功能  */
    
    private SsoHandler mSinaWeibo;
    
    private AuthInfo mSinaAuthInfo;
    
    public static final String SCOPE = 
            "email";

    public CSinaWeiboHelper(TDPResidentActivity activity) {
        mActivity = activity;
    }
    
    
    public boolean initialize( 
    		final String AppKey,
    		final String RedirectURI) {
    	
    	// Returns false for a second call once the handler exists, or for a null key or redirect
    	// URI, so no partial setup is ever kept.
    	if (mActivity == null || mSinaWeibo != null
    			|| null == AppKey || null == RedirectURI)
    		return false;
    	
        mSinaAuthInfo = new AuthInfo(mActivity, AppKey, RedirectURI, SCOPE);
        mSinaWeibo = new SsoHandler(mActivity, mSinaAuthInfo);
    	
    	return true;
    }
    
    /**
     * Always returns true. Without initialize, failure is reported only through the "error"
     * broadcast, not through the return value.
     */
    public boolean sina_weibo_login() {
    	if(mSinaWeibo!=null) {
    		mSinaWeibo.authorize(new AuthListener());
    	}
    	else {
    		mActivity.GetSSOHelper().sendSSOBroadcast("sina", "login", "error");
        }
    	return true;
    }
    
    /**
     * Sends the logout "OK" broadcast whether or not initialize has run.
     */
    public void sina_weibo_logout() {
    	if(mSinaWeibo!=null) {
        }
    	mActivity.GetSSOHelper().sendSSOBroadcast("sina", "logout", "OK");
    }
    
    
    /**
     * Must be called from the activity's own onActivityResult so the authorize flow started by
     * sina_weibo_login can finish and reach AuthListener. It is ignored before initialize.
     */
    public void onActivityResult(
    		int requestCode,
    		int resultCode, 
    		Intent data) {
    	
    	if(mSinaWeibo!=null) {
    		mSinaWeibo.authorizeCallBack(requestCode, resultCode, data);
    	}
    }

    /**
     * Turns the SDK's callback into one message: success goes to sendNotificaiton as a key/value
     * map, and every failure goes to sendSSONotification with a status code.
     */
    class AuthListener implements WeiboAuthListener {
		
		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
	        Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
	        if (accessToken.isSessionValid()) {
	        	Map<String, String> params = new HashMap<String, String>();
				params.put("type", "sso");
				params.put("serviceType", "sina");
				params.put("action", "login");
				params.put("accessToken", accessToken.getToken());
				// getExpiresTime is in milliseconds, and integer division gives whole seconds; for
				// example 90500 becomes "90".
				params.put("expires_in", String.valueOf((accessToken.getExpiresTime() / 1000)));
				params.put("openId", accessToken.getUid());
				params.put("errorDesc", "OK");
				mActivity.sendNotificaiton(params);
	        } else {
	        	// Defaults to "sessionInValid" and is replaced by the Bundle's "code" value only
	        	// when that value is present and non-empty.
	        	String code = "sessionInValid";
	        	
	        	String code_string = values.getString("code");
	            if (!TextUtils.isEmpty(code_string)) {
	            	code = code_string;
	            } 
	            mActivity.GetSSOHelper().sendSSONotification("sina", "login", code);
	        }
		}

		@Override
		public void onCancel() {
			mActivity.GetSSOHelper().sendSSONotification("sina", "login", "onCancel");
		}

		@Override
		public void onWeiboException(WeiboException e) {
			mActivity.GetSSOHelper().sendSSONotification("sina", "login", "onWeiboException");
		}
		
	}

}
