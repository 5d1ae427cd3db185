/*
 * Tencent Weibo entry points with no behavior: the constructor ignores its activity, login and
 * logout do nothing, and sendResult always returns false.
 */
package hk.com.belnozo.TDPKit.Social;

import hk.com.belnozo.TDPKit.TDPResidentActivity;

public class CTencentWeiboHelper {
	private static final String TAG = "TDPKit_CTencentWeiboHelper";
    public CTencentWeiboHelper(TDPResidentActivity activity) {
    }
	
	public void tencent_weibo_login() {
		// does nothing for now
	}
	
	public void tencent_weibo_logout() {
		// does nothing for now
	}

	/**
	 * Returns false for any SSO type string.
	 */
	public boolean sendResult(String strDoingSSOType) {
		return false;
	}
}
