/*
 * Keeps one static credential object per external service, shared by the whole process, since the
 * constructor stores nothing. setSocialApiKey files an object by its numeric type, and the getters
 * return whatever is held, or null. TryReadInOrSaveSocialKeys syncs the static objects with the
 * "TDPKitPrefs" obscured preferences: a service still unset is loaded from storage, while a set
 * service flagged for saving writes its non-null fields out. Call order matters: objects set
 * before the sync are saved, and objects set afterwards replace the loaded ones. GetWeChatAppId
 * reads the in-memory value first and falls back to storage.
 */
package hk.com.belnozo.TDPKit.Social;

import android.content.Context;

import hk.com.belnozo.TDPKit.TDPResidentActivity;
import hk.com.belnozo.TDPKit.sso.PaypalSecret;
import hk.com.belnozo.TDPKit.sso.QQConnectSocialSecret;
import hk.com.belnozo.TDPKit.sso.QQConnectWebAppSocialSecret;
import hk.com.belnozo.TDPKit.sso.RenrenSocialSecret;
import hk.com.belnozo.TDPKit.sso.SinaWeiboSocialSecret;
import hk.com.belnozo.TDPKit.sso.SocialSecretBase;
import hk.com.belnozo.TDPKit.sso.TencentWeiboSocialSecret;
import hk.com.belnozo.TDPKit.sso.TwitterSocialSecret;
import hk.com.belnozo.TDPKit.sso.WeChatSocialSecret;
import hk.com.belnozo.TDPKit.util.ObscuredSharedPreferences;

public class CSocialSecretKeeper {

	/**
	 * The activity is not kept; all state lives in static fields, so every instance sees the same
	 * credentials.
	 */
	public CSocialSecretKeeper(TDPResidentActivity activity) {
	}
	
	/**
	 * Each field stays null until setSocialApiKey or TryReadInOrSaveSocialKeys fills it, and it
	 * then lasts for the life of the process.
	 */
	private static SinaWeiboSocialSecret mSinaWeiboSocialSecret = null;
	private static TencentWeiboSocialSecret mTencentWeiboSocialSecret = null;
	private static QQConnectSocialSecret mQQConnectSocialSecret = null;
	private static QQConnectWebAppSocialSecret mQQConnectWebAppSocialSecret = null;
	private static WeChatSocialSecret mWeChatSocialSecret = null;
	private static RenrenSocialSecret mRenrenSocialSecret = null;
	private static PaypalSecret mPaypalSecret = null;
	private static TwitterSocialSecret mTwitterSocialSecret = null;

	/**
	 * Each getter returns null until one of the two populating calls has run for that service.
	 */
	public static QQConnectSocialSecret GetQQConnectSocialSecret() {
		return mQQConnectSocialSecret;
	}
	public static QQConnectWebAppSocialSecret GetQQConnectWebAppSocialSecret() {
		return mQQConnectWebAppSocialSecret;
	}
	public static RenrenSocialSecret GetRenrenSocialSecret() {
		return mRenrenSocialSecret;
	}
	public static SinaWeiboSocialSecret GetSinaWeiboSocialSecret() {
		return mSinaWeiboSocialSecret;
	}
	public static TencentWeiboSocialSecret GetTencentWeiboSocialSecret() {
		return mTencentWeiboSocialSecret;
	}
	public static WeChatSocialSecret GetWeChatSocialSecret() {
		return mWeChatSocialSecret;
	}
	public static PaypalSecret GetPaypalSecret() {
		return mPaypalSecret;
	}
	public static TwitterSocialSecret GetTwitterSocialSecret() {
		return mTwitterSocialSecret;
	}
	
	/**
	 * The type code chooses the field: 0 WeChat, 1 QQConnect, 2 QQConnect web app, 3 Tencent
	 * Weibo, 4 Sina, 5 Renren, 7 Paypal, 8 Twitter. Any other code, including 6, stores nothing. A
	 * type that does not match the object's subclass throws ClassCastException, and a later call
	 * with the same type replaces the earlier object.
	 */
	public static void setSocialApiKey(SocialSecretBase cSecretBase) {
		if (cSecretBase.type == 4) {
		    mSinaWeiboSocialSecret = (SinaWeiboSocialSecret)cSecretBase;
		} else if (cSecretBase.type == 3) {
			mTencentWeiboSocialSecret = (TencentWeiboSocialSecret)cSecretBase;
		} else if (cSecretBase.type == 1) {
			mQQConnectSocialSecret = (QQConnectSocialSecret)cSecretBase;
		} else if (cSecretBase.type == 2) {
			mQQConnectWebAppSocialSecret = (QQConnectWebAppSocialSecret)cSecretBase;
		} else if (cSecretBase.type == 0) {
			mWeChatSocialSecret = (WeChatSocialSecret)cSecretBase;
		} else if (cSecretBase.type == 5) {
			mRenrenSocialSecret = (RenrenSocialSecret)cSecretBase;
		}
		 else if (cSecretBase.type == 7) {
			 mPaypalSecret = (PaypalSecret)cSecretBase;
		}
		 else if (cSecretBase.type == 8) {
			 mTwitterSocialSecret = (TwitterSocialSecret)cSecretBase;
		}
	}
	
	/**
	 * A null context returns null even when an in-memory AppId exists. Otherwise the stored
	 * secret's AppId wins, then the "WeChatAppId" preference, and null if neither is set.
	 */
	static public String GetWeChatAppId(final Context ctx) {
		if (null == ctx)
			return null;
		if (null != mWeChatSocialSecret &&
				null != mWeChatSocialSecret.AppId) {
			return mWeChatSocialSecret.AppId;
		}
		// Same preference name and key that TryReadInOrSaveSocialKeys writes, so an AppId saved
		// there is readable here after a restart.
		ObscuredSharedPreferences pref = 
				ObscuredSharedPreferences.getPrefs( ctx, "TDPKitPrefs", Context.MODE_PRIVATE);
		if (null != pref) {
			String wechat_appid = pref.getString("WeChatAppId", null);
			if (null != wechat_appid)
				return wechat_appid;
		}
		return null;
	}

	/**
	 * For each service, exactly one branch runs per call: load when the field is null, or save
	 * when it is set. If getPrefs returns null, nothing is loaded or saved.
	 */
	static public void TryReadInOrSaveSocialKeys(final Context ctx) {
		ObscuredSharedPreferences pref = 
				ObscuredSharedPreferences.getPrefs( ctx, "TDPKitPrefs", Context.MODE_PRIVATE);
		if (null != pref) {
			// The object is created even when no keys are stored, so afterwards the getter returns
			// a non-null object whose fields may all be null.
			if (null == mSinaWeiboSocialSecret) {
				mSinaWeiboSocialSecret = new SinaWeiboSocialSecret();
				mSinaWeiboSocialSecret.type = 4;
				// Loaded objects are marked not to save, so a later call does not write stored
				// values back.
				mSinaWeiboSocialSecret.bSaveToPersisentStorage = false;
				mSinaWeiboSocialSecret.AppKey = pref.getString("SinaAppKey", null);
				mSinaWeiboSocialSecret.AppSecret = pref.getString("SinaAppSecret", null);
				mSinaWeiboSocialSecret.RedirectURI = pref.getString("SinaRedirectURI", null);
			} else {
				// Only non-null fields are written; a null field leaves any older stored value in
				// place rather than removing it. Each putString is committed on its own.
				if (mSinaWeiboSocialSecret.bSaveToPersisentStorage) {
					if (null != mSinaWeiboSocialSecret.AppKey)
						pref.edit().putString("SinaAppKey", mSinaWeiboSocialSecret.AppKey).commit();
					if (null != mSinaWeiboSocialSecret.AppSecret)
						pref.edit().putString("SinaAppSecret", mSinaWeiboSocialSecret.AppSecret).commit();
					if (null != mSinaWeiboSocialSecret.RedirectURI)
						pref.edit().putString("SinaRedirectURI", mSinaWeiboSocialSecret.RedirectURI).commit();
				}
			}
			// Tencent Weibo follows the same load-or-save pattern, with keys prefixed
			// "TencentWeibo".
			if (null == mTencentWeiboSocialSecret) {
				mTencentWeiboSocialSecret = new TencentWeiboSocialSecret();
				mTencentWeiboSocialSecret.type = 3;
				mTencentWeiboSocialSecret.bSaveToPersisentStorage = false;
				mTencentWeiboSocialSecret.AppKey = pref.getString("TencentWeiboAppKey", null);
				mTencentWeiboSocialSecret.AppSecret = pref.getString("TencentWeiboAppSecret", null);
				mTencentWeiboSocialSecret.RedirectURI = pref.getString("TencentWeiboRedirectURI", null);
			} else {
				if (mTencentWeiboSocialSecret.bSaveToPersisentStorage) {
					if (null != mTencentWeiboSocialSecret.AppKey)
						pref.edit().putString("TencentWeiboAppKey", mTencentWeiboSocialSecret.AppKey).commit();
					if (null != mTencentWeiboSocialSecret.AppSecret)
						pref.edit().putString("TencentWeiboAppSecret", mTencentWeiboSocialSecret.AppSecret).commit();
					if (null != mTencentWeiboSocialSecret.RedirectURI)
						pref.edit().putString("TencentWeiboRedirectURI", mTencentWeiboSocialSecret.RedirectURI).commit();
				}
			}
			// QQConnect stores AppId, AppKey and RedirectURI under keys prefixed "QQConnect".
			if (null == mQQConnectSocialSecret) {
				mQQConnectSocialSecret = new QQConnectSocialSecret();
				mQQConnectSocialSecret.type = 1;
				mQQConnectSocialSecret.bSaveToPersisentStorage = false;
				mQQConnectSocialSecret.AppId = pref.getString("QQConnectAppId", null);
				mQQConnectSocialSecret.AppKey = pref.getString("QQConnectAppKey", null);
				mQQConnectSocialSecret.RedirectURI = pref.getString("QQConnectRedirectURI", null);
			} else {
				if (mQQConnectSocialSecret.bSaveToPersisentStorage) {
					if (null != mQQConnectSocialSecret.AppId)
						pref.edit().putString("QQConnectAppId", mQQConnectSocialSecret.AppId).commit();
					if (null != mQQConnectSocialSecret.AppKey)
						pref.edit().putString("QQConnectAppKey", mQQConnectSocialSecret.AppKey).commit();
					if (null != mQQConnectSocialSecret.RedirectURI)
						pref.edit().putString("QQConnectRedirectURI", mQQConnectSocialSecret.RedirectURI).commit();
				}
			}
			// The web-app variant uses the "QQConnectWebApp" prefix, so its values never collide
			// with the plain QQConnect keys.
			if (null == mQQConnectWebAppSocialSecret) {
				mQQConnectWebAppSocialSecret = new QQConnectWebAppSocialSecret();
				mQQConnectWebAppSocialSecret.type = 2;
				mQQConnectWebAppSocialSecret.bSaveToPersisentStorage = false;
				mQQConnectWebAppSocialSecret.AppId = pref.getString("QQConnectWebAppAppId", null);
				mQQConnectWebAppSocialSecret.AppKey = pref.getString("QQConnectWebAppAppKey", null);
				mQQConnectWebAppSocialSecret.RedirectURI = pref.getString("QQConnectWebAppRedirectURI", null);
			} else {
				if (mQQConnectWebAppSocialSecret.bSaveToPersisentStorage) {
					if (null != mQQConnectWebAppSocialSecret.AppId)
						pref.edit().putString("QQConnectWebAppAppId", mQQConnectWebAppSocialSecret.AppId).commit();
					if (null != mQQConnectWebAppSocialSecret.AppKey)
						pref.edit().putString("QQConnectWebAppAppKey", mQQConnectWebAppSocialSecret.AppKey).commit();
					if (null != mQQConnectWebAppSocialSecret.RedirectURI)
						pref.edit().putString("QQConnectWebAppRedirectURI", mQQConnectWebAppSocialSecret.RedirectURI).commit();
				}
			}
			// WeChat stores AppId, AppSecret and AppDesc; "WeChatAppId" is the key GetWeChatAppId
			// falls back to.
			if (null == mWeChatSocialSecret) {
				mWeChatSocialSecret = new WeChatSocialSecret();
				mWeChatSocialSecret.type = 0;
				mWeChatSocialSecret.bSaveToPersisentStorage = false;
				mWeChatSocialSecret.AppId = pref.getString("WeChatAppId", null);
				mWeChatSocialSecret.AppSecret = pref.getString("WeChatAppSecret", null);
				mWeChatSocialSecret.AppDesc = pref.getString("WeChatAppDesc", null);
			} else {
				if (mWeChatSocialSecret.bSaveToPersisentStorage) {
					if (null != mWeChatSocialSecret.AppId)
						pref.edit().putString("WeChatAppId", mWeChatSocialSecret.AppId).commit();
					if (null != mWeChatSocialSecret.AppSecret)
						pref.edit().putString("WeChatAppSecret", mWeChatSocialSecret.AppSecret).commit();
					if (null != mWeChatSocialSecret.AppDesc)
						pref.edit().putString("WeChatAppDesc", mWeChatSocialSecret.AppDesc).commit();
				}
			}
			// Renren keeps four fields, including separate ApiKey and SecretKey values.
			if (null == mRenrenSocialSecret) {
				mRenrenSocialSecret = new RenrenSocialSecret();
				mRenrenSocialSecret.type = 5;
				mRenrenSocialSecret.bSaveToPersisentStorage = false;
				mRenrenSocialSecret.AppId = pref.getString("RenrenAppId", null);
				mRenrenSocialSecret.ApiKey = pref.getString("RenrenApiKey", null);
				mRenrenSocialSecret.SecretKey = pref.getString("RenrenSecretKey", null);
				mRenrenSocialSecret.RedirectURI = pref.getString("RenrenRedirectURI", null);
			} else {
				if (mRenrenSocialSecret.bSaveToPersisentStorage) {
					if (null != mRenrenSocialSecret.AppId)
						pref.edit().putString("RenrenAppId", mRenrenSocialSecret.AppId).commit();
					if (null != mRenrenSocialSecret.ApiKey)
						pref.edit().putString("RenrenApiKey", mRenrenSocialSecret.ApiKey).commit();
					if (null != mRenrenSocialSecret.SecretKey)
						pref.edit().putString("RenrenSecretKey", mRenrenSocialSecret.SecretKey).commit();
					if (null != mRenrenSocialSecret.RedirectURI)
						pref.edit().putString("RenrenRedirectURI", mRenrenSocialSecret.RedirectURI).commit();
				}
			}
			// Paypal keeps six fields: the environment, one client id per environment, and the
			// merchant name and policy URIs.
			if (null == mPaypalSecret) {
				mPaypalSecret = new PaypalSecret();
				mPaypalSecret.type = 7;
				mPaypalSecret.bSaveToPersisentStorage = false;
				mPaypalSecret.Environment = pref.getString("PaypalEnvironment", null);
				mPaypalSecret.SandBox_ClientId = pref.getString("PaypalSandBox_ClientId", null);
				mPaypalSecret.Production_ClientId = pref.getString("PaypalProduction_ClientId", null);
				mPaypalSecret.MerchantName = pref.getString("PaypalMerchantName", null);
				mPaypalSecret.MerchantPrivacyPolicyUri = pref.getString("PaypalMerchantPrivacyPolicyUri", null);
				mPaypalSecret.MerchantUserAgreementUri = pref.getString("PaypalMerchantUserAgreementUri", null);
			} else {
				if (mPaypalSecret.bSaveToPersisentStorage) {
					if (null != mPaypalSecret.Environment)
						pref.edit().putString("PaypalEnvironment", mPaypalSecret.Environment).commit();
					if (null != mPaypalSecret.SandBox_ClientId)
						pref.edit().putString("PaypalSandBox_ClientId", mPaypalSecret.SandBox_ClientId).commit();
					if (null != mPaypalSecret.Production_ClientId)
						pref.edit().putString("PaypalProduction_ClientId", mPaypalSecret.Production_ClientId).commit();
					if (null != mPaypalSecret.MerchantName)
						pref.edit().putString("PaypalMerchantName", mPaypalSecret.MerchantName).commit();
					if (null != mPaypalSecret.MerchantPrivacyPolicyUri)
						pref.edit().putString("PaypalMerchantPrivacyPolicyUri", mPaypalSecret.MerchantPrivacyPolicyUri).commit();
					if (null != mPaypalSecret.MerchantUserAgreementUri)
						pref.edit().putString("PaypalMerchantUserAgreementUri", mPaypalSecret.MerchantUserAgreementUri).commit();
				}
			}
			// Twitter stores only the consumer key and consumer secret.
			if (null == mTwitterSocialSecret) {
				mTwitterSocialSecret = new TwitterSocialSecret();
				mTwitterSocialSecret.type = 8;
				mTwitterSocialSecret.ConsumerKey = pref.getString("TwitterConsumerKey", null);
				mTwitterSocialSecret.ConsumerSecret = pref.getString("TwitterConsumerSecret", null);
			} else {
				if (mTwitterSocialSecret.bSaveToPersisentStorage) {
					if (null != mTwitterSocialSecret.ConsumerKey)
						pref.edit().putString("TwitterConsumerKey", mTwitterSocialSecret.ConsumerKey).commit();
					if (null != mTwitterSocialSecret.ConsumerSecret)
						pref.edit().putString("TwitterConsumerSecret", mTwitterSocialSecret.ConsumerSecret).commit();
				}
			}
		}
	}
	
}
