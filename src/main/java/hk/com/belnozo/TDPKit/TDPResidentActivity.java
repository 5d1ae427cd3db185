package hk.com.belnozo.TDPKit;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import hk.com.belnozo.TDPKit.AVPlayerFrameController.AVPlayerFrameController;
import hk.com.belnozo.TDPKit.Social.CAlipayHelper;
import hk.com.belnozo.TDPKit.Social.CFacebookHelper;
import hk.com.belnozo.TDPKit.Social.CJPushHelper;
import hk.com.belnozo.TDPKit.Social.CPaypalHelper;
import hk.com.belnozo.TDPKit.Social.CQQHelper;
import hk.com.belnozo.TDPKit.Social.CSSOHelper;
import hk.com.belnozo.TDPKit.Social.CSinaWeiboHelper;
import hk.com.belnozo.TDPKit.Social.CSocialSecretKeeper;
import hk.com.belnozo.TDPKit.Social.CTwitterHelper;
import hk.com.belnozo.TDPKit.Social.CWeChatHelper;
import hk.com.belnozo.TDPKit.beacon.CBeaconHelper;
import hk.com.belnozo.TDPKit.map.CBaiduMapHelper;
import hk.com.belnozo.TDPKit.map.CLocationManager;
import hk.com.belnozo.TDPKit.sso.PaypalSecret;
import hk.com.belnozo.TDPKit.sso.QQConnectSocialSecret;
import hk.com.belnozo.TDPKit.sso.SinaWeiboSocialSecret;
import hk.com.belnozo.TDPKit.sso.TwitterSocialSecret;
import hk.com.belnozo.TDPKit.sso.WeChatSocialSecret;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Hosts the engine: the GL view, the media manager, the command dispatcher and the social, push,
 * location and map helpers. Everything sent to the engine runs on the GL thread.
 */
public class TDPResidentActivity extends Activity {
    private static final String TAG = "TDPKit_TDPResidentActivity";

    static {
        // Loaded with the class, before any native method can be called.
        System.loadLibrary("TDPKit");
    }

    public static boolean isForeground = false;
    /**
     * Static so that SetWxResult works without an instance; the result is kept until the next
     * onResume.
     */
    private static Map<String, String> mWxResult = null;

    public String mStrApiKey = null;
    public Uri takePhotoPath = null;
    public int currentOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    public boolean bHaveBaiduMapApiKey = false;
    public boolean bHaveBaiduAnalyticsApiKey = false;

    private RelativeLayout mRelativeLayout;
    private AegisGLView mAegisGLView;
    private JNIHelper mJNIHelper;
    private AegisMediaManager mMediaManager;
    private CSSOHelper mSSOHelper;
    private CFacebookHelper mFacebookHelper;
    private CTwitterHelper mTwitterHelper;
    private CQQHelper mQQHelper;
    private CWeChatHelper mWeChatHelper;
    private CSinaWeiboHelper mSinaWeiboHelper;
    private CPaypalHelper mPaypalHelper;
    private CAlipayHelper mAlipayHelper;
    private CBaiduMapHelper mBaiduMapHelper;
    private AVPlayerFrameController mAVPlayerFrameController;
    private ConnectivityChangeReceiver mConnectivityReceiver;
    private BroadcastReceiver mNotificationReceiver;
    private String mStrDoingSSOType = "";
    /**
     * Set on the UI thread and cleared on the GL thread, hence volatile.
     */
    private volatile boolean mPendingNativeResume = false;

    // region Engine entry points
    public native void nativeInitGL(Map<String, String> launchParams, String apiKey);
    public native void nativeResize(int width, int height);
    public native void nativeDrawIteration();
    public native void nativeGetStatus(AegisStatus status);
    public native void nativeOnResume();
    public native void nativeNotification(Map<String, String> params);
    public native void nativePostEvent(AegisAbstractEvent event);
    public native void nativeOnTouchEvent(AegisEvent event);
    public native void nativeSensorEvent(AegisSensorEvent event);
    public native void nativeKeyboardSendText(String text, String position, String enterPressed);
    public native void nativeVoiceRecordPopupOnOk(String text);
    public native void nativeVoiceRecordPopupOnCancel();
    public native void nativePhotoAlbumPopulated(long handle, String jsonString);
    public native void nativeContactListPopulated(long handle, String jsonString);
    public native void nativePhotoPickerDone(String jsonString);
    public native void nativeAuthorizeMessage(AuthorizeMessage message);
    public native void nativeOnExternalImageClick(String viewID, String imageID);
    public native void nativeOnStartRecord();
    public native void nativeOnStopRecord(String filePath, int time, String recordOutputMode, String audioID);
    public native void nativeOnCancelRecord();
    public native void nativeOnRecordTimeChange(int time);
    // endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the launching intent has no such extra.
        mStrApiKey = getIntent().getStringExtra("wxiQoApiKey");
        bHaveBaiduMapApiKey = haveMetaDataKey("com.baidu.lbsapi.API_KEY");
        bHaveBaiduAnalyticsApiKey = haveMetaDataKey("BaiduMobAd_STAT_ID");

        mRelativeLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.tdpkit_activity, null);
        setContentView(mRelativeLayout);
        mAegisGLView = new AegisGLView(this);
        // Index 0 puts the GL view beneath the other children of the layout.
        mRelativeLayout.addView(mAegisGLView, 0, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mAegisGLView.setLaunchParams(extrasToMap(getIntent()));

        mJNIHelper = new JNIHelper(this);
        mMediaManager = new AegisMediaManager(this);
        mSSOHelper = new CSSOHelper(this);
        mBaiduMapHelper = new CBaiduMapHelper();
        mAlipayHelper = new CAlipayHelper(this);
        initSocialHelpers();
        new CJPushHelper(this).initialize();
        CBeaconHelper.getInstance().setActivity(this);

        mConnectivityReceiver = new ConnectivityChangeReceiver(this);
        registerOwnReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        mNotificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Map<String, String> params = extrasToMap(intent);
                String action = intent.getAction();
                // The action picks "type". Any other action in the filter, the registration id
                // broadcast, becomes "registration".
                if ("hk.com.belnozo.TDPKit.SSO".equals(action)) {
                    // Set after copying the extras, so it overrides any "type" extra.
                    params.put("type", "sso");
                } else if ("hk.com.belnozo.TDPKit.WeChatPay".equals(action)) {
                    params.put("type", "wechatPay");
                } else {
                    params.put("type", "registration");
                }
                sendNotificaiton(params);
            }
        };
        IntentFilter filter = new IntentFilter("hk.com.belnozo.TDPKit.SSO");
        filter.addAction("hk.com.belnozo.TDPKit.WeChatPay");
        filter.addAction("hk.com.belnozo.TDPKit.REGID_RECEIVED_ACTION");
        registerOwnReceiver(mNotificationReceiver, filter);

        CLocationManager.getInstance(this).onAppStart();
    }

    private void initSocialHelpers() {
        // The keys are read first, because the helpers below take them.
        CSocialSecretKeeper.TryReadInOrSaveSocialKeys(this);
        mFacebookHelper = new CFacebookHelper(this);
        mFacebookHelper.initialize();
        mTwitterHelper = new CTwitterHelper(this);
        TwitterSocialSecret twitter = CSocialSecretKeeper.GetTwitterSocialSecret();
        // Each helper is always made but only initialized when its keys exist.
        if (twitter != null && twitter.ConsumerKey != null) {
            mTwitterHelper.initialize(twitter.ConsumerKey, twitter.ConsumerSecret);
        }
        mQQHelper = new CQQHelper(this);
        QQConnectSocialSecret qq = CSocialSecretKeeper.GetQQConnectSocialSecret();
        if (qq != null && qq.AppId != null) {
            mQQHelper.initialize(qq.AppId);
        }
        mWeChatHelper = new CWeChatHelper(this);
        WeChatSocialSecret wechat = CSocialSecretKeeper.GetWeChatSocialSecret();
        if (wechat != null && wechat.AppId != null) {
            mWeChatHelper.initialize(wechat.AppId);
        }
        mSinaWeiboHelper = new CSinaWeiboHelper(this);
        SinaWeiboSocialSecret sina = CSocialSecretKeeper.GetSinaWeiboSocialSecret();
        if (sina != null) {
            mSinaWeiboHelper.initialize(sina.AppKey, sina.RedirectURI);
        }
        mPaypalHelper = new CPaypalHelper(this);
        PaypalSecret paypal = CSocialSecretKeeper.GetPaypalSecret();
        if (paypal != null && paypal.Environment != null && paypal.MerchantPrivacyPolicyUri != null
                && paypal.MerchantUserAgreementUri != null) {
            // Any Environment other than "production" uses the sandbox client id.
            String clientId = paypal.Environment.equals("production") ? paypal.Production_ClientId : paypal.SandBox_ClientId;
            mPaypalHelper.initialize(paypal.Environment, clientId, paypal.MerchantName,
                    paypal.MerchantPrivacyPolicyUri, paypal.MerchantUserAgreementUri);
        }
    }

    /**
     * A meta-data key counts as set when it is present, not empty and not a "YOUR-" placeholder.
     */
    private boolean haveMetaDataKey(String name) {
        try {
            Bundle metaData = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            String value = metaData == null ? null : metaData.getString(name);
            // For example, "YOUR-API-KEY" counts as not set.
            return !AegisUtility.isEmpty(value) && !value.startsWith("YOUR-");
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void registerOwnReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Receivers that are not exported still get system broadcasts such as the connectivity
        // change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    private static Map<String, String> extrasToMap(Intent intent) {
        Map<String, String> params = new HashMap<String, String>();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                // Extras of any type become strings through toString; null values are dropped.
                Object value = extras.get(key);
                if (value != null) {
                    params.put(key, value.toString());
                }
            }
        }
        return params;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent calls return the new intent.
        setIntent(intent);
        mAegisGLView.setLaunchParams(extrasToMap(intent));
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        // Set before the GL view resumes, so the next frame tells the engine through
        // callNativeOnResume.
        mPendingNativeResume = true;
        mAegisGLView.onResume();
        mMediaManager.onActivityResume();
        mFacebookHelper.onResume();
        mQQHelper.sendResult();
        // A stored WeChat result is delivered once, then cleared.
        if (mWxResult != null) {
            sendNotificaiton(mWxResult);
            mWxResult = null;
        }
        CLocationManager.getInstance(this).onResume();
        CBeaconHelper.getInstance().onResume();
        mBaiduMapHelper.onResume();
    }

    @Override
    protected void onPause() {
        // super.onPause comes last, after every module has paused.
        isForeground = false;
        mAegisGLView.onPause();
        mMediaManager.onActivityPause();
        CLocationManager.getInstance(this).onPause();
        CBeaconHelper.getInstance().onPause();
        mBaiduMapHelper.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registrations made in onCreate.
        unregisterReceiver(mConnectivityReceiver);
        unregisterReceiver(mNotificationReceiver);
        mAegisGLView.stopShakeGesture();
        mBaiduMapHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10001 to 10005 are picker requests. Other codes go to the helpers in turn until one of
        // the first three claims it. Sina Weibo and Twitter both always see an unclaimed result.
        if (requestCode >= 10001 && requestCode <= 10005) {
            mAegisGLView.ForwardPhotoPickerDone(pickedMediaJson(requestCode, resultCode, data));
        } else if (!mPaypalHelper.onActivityResult(requestCode, resultCode, data)
                && !mFacebookHelper.onActivityResult(requestCode, resultCode, data)
                && !mQQHelper.onActivityResult(requestCode, resultCode, data)) {
            mSinaWeiboHelper.onActivityResult(requestCode, resultCode, data);
            mTwitterHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * {"path": …} for a photo, {"path": …, "thumbnail": …} for a video, "" when nothing was picked.
     */
    private String pickedMediaJson(int requestCode, int resultCode, Intent data) {
        String path = null;
        String thumbnail = null;
        if (resultCode == RESULT_OK) {
            // 10002 is the camera, which writes to takePhotoPath and returns no data. 10005
            // returns a video URI.
            if (requestCode == 10002) {
                path = takePhotoPath == null ? null : takePhotoPath.getPath();
            } else if (requestCode == 10005) {
                path = data == null ? null : videoPath(data.getData());
                thumbnail = path == null ? null : writeVideoThumbnail(path);
            } else if (data != null && data.getStringExtra("result") != null) {
                String result = data.getStringExtra("result");
                if (result.startsWith("v,")) {
                    // Form "v,<thumbnail>,<path>". The limit of 3 keeps commas in the path. For
                    // example, "v,/a.png,/b,c.mp4" gives thumbnail "/a.png" and path "/b,c.mp4".
                    String[] parts = result.split(",", 3);
                    thumbnail = parts[1];
                    path = parts[2];
                } else {
                    path = result;
                }
            }
        }
        // A cancelled or empty pick gives "" rather than JSON.
        if (path == null) {
            return "";
        }
        try {
            JSONObject json = new JSONObject();
            json.put("path", path);
            if (thumbnail != null) {
                json.put("thumbnail", thumbnail);
            }
            return json.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    private String videoPath(Uri uri) {
        // A file URI gives its path directly; other URIs are looked up in MediaStore.
        if (uri == null || "file".equals(uri.getScheme())) {
            return uri == null ? null : uri.getPath();
        }
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // An empty cursor gives null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private String writeVideoThumbnail(String videoPath) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        if (bitmap == null) {
            // "" rather than null, so the JSON still carries "thumbnail": "" when no frame could
            // be read.
            return "";
        }
        // Named after the video. For example, clip.mp4 becomes <cache>/clip.mp4.png, and videos
        // with the same name overwrite each other.
        String thumbnail = GetExternalCachePath() + new File(videoPath).getName() + ".png";
        try (OutputStream out = new FileOutputStream(thumbnail)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            return thumbnail;
        } catch (IOException e) {
            return "";
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the keyboard and is not passed to the engine.
        if (mMediaManager.isKeyboardShowing()) {
            mMediaManager.closeKeyboard();
            return;
        }
        AegisBackEvent event = new AegisBackEvent();
        event.type = AegisConstants.EventType_Back;
        event.eventName = "BackEvent";
        PostEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AegisOrientationChangeEvent event = new AegisOrientationChangeEvent();
        event.type = AegisConstants.EventType_OrientationChange;
        event.eventName = "OrientationChangeEvent";
        // Anything other than landscape, including an undefined orientation, is reported as
        // portrait.
        event.orientation = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
        PostEvent(event);
    }

    // region Members used by the modules
    public AegisGLView getAegisGLView() {
        return mAegisGLView;
    }

    public RelativeLayout getRelativeLayout() {
        return mRelativeLayout;
    }

    public JNIHelper getJNIHelper() {
        return mJNIHelper;
    }

    public AegisMediaManager getAegisMediaManager() {
        return mMediaManager;
    }

    public CSSOHelper GetSSOHelper() {
        return mSSOHelper;
    }

    public CFacebookHelper GetFacebookHelper() {
        return mFacebookHelper;
    }

    public CTwitterHelper GetTwitterHelper() {
        return mTwitterHelper;
    }

    public CQQHelper GetQQHelper() {
        return mQQHelper;
    }

    public CWeChatHelper GetWeChatHelper() {
        return mWeChatHelper;
    }

    public CSinaWeiboHelper GetSinaWeiboHelper() {
        return mSinaWeiboHelper;
    }

    public CPaypalHelper GetPaypayHelper() {
        return mPaypalHelper;
    }

    public CAlipayHelper GetAlipayHelper() {
        return mAlipayHelper;
    }

    public CBaiduMapHelper GetBaiduMapHelper() {
        return mBaiduMapHelper;
    }

    public AVPlayerFrameController GetAVPlayerFrameController() {
        return mAVPlayerFrameController;
    }

    public void SetAVPlayerFrameController(AVPlayerFrameController controller) {
        mAVPlayerFrameController = controller;
    }

    public void SetDoingSSOType(String type) {
        mStrDoingSSOType = type;
    }

    /**
     * Keeps a WeChat share result until the activity resumes, then sends it as "wechatShare".
     */
    public static void SetWxResult(String result, String errCode, String errDesc) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "wechatShare");
        params.put("result", result);
        params.put("errCode", errCode);
        params.put("errMsg", errDesc);
        // Only the latest result is kept.
        mWxResult = params;
    }

    /**
     * Sends a notification map to the engine on the GL thread.
     */
    public void sendNotificaiton(final Map<String, String> params) {
        // Queued to the GL thread, so this can be called from any thread.
        mAegisGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeNotification(params);
            }
        });
    }

    /**
     * Called on the GL thread; hands the map to the engine at once.
     */
    public void postNotification(Map<String, String> params) {
        // Must be called on the GL thread, since the map goes to native code directly.
        nativeNotification(params);
    }

    public void PostEvent(final AegisAbstractEvent event) {
        mAegisGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                nativePostEvent(event);
            }
        });
    }

    /**
     * Called on the GL thread each frame; tells the engine about the last resume once.
     */
    public void callNativeOnResume() {
        // Read and cleared here, so several resumes between frames give one nativeOnResume.
        if (mPendingNativeResume) {
            mPendingNativeResume = false;
            nativeOnResume();
        }
    }

    /**
     * Called on the GL thread when the engine asks to quit.
     */
    public void handleQuitByInternalModules() {
        // The renderer is told to stop drawing before finish runs on the UI thread.
        mAegisGLView.setRendererQuittingStopOnDrawAction();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    public void SetOrientation(String orientation) {
        // The sensor variants let the device turn within the chosen orientation. Other strings
        // leave currentOrientation unchanged.
        if (orientation.equals("landscape")) {
            currentOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        } else if (orientation.equals("portrait")) {
            currentOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        } else {
            return;
        }
        setRequestedOrientation(currentOrientation);
    }

    public void startShakeGesture() {
        mAegisGLView.startShakeGesture();
    }

    public void stopShakeGesture() {
        mAegisGLView.stopShakeGesture();
    }

    public void closeKeyboard() {
        mMediaManager.closeKeyboard();
    }

    public String GetExternalCachePath() {
        File dir = getExternalCacheDir();
        // The external cache can be unavailable, in which case the internal cache is used. The
        // trailing slash lets callers append a file name.
        if (dir == null) {
            dir = getCacheDir();
        }
        return dir.getAbsolutePath() + "/";
    }
    // endregion

    public static void copyFile(String srcPath, String dstPath) {
        try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(dstPath)) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at the end of the file. Errors are only logged, so the caller cannot
            // tell that the copy failed.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            AegisLog.e(TAG, "copyFile failed: " + e.getMessage());
        }
    }

    /**
     * Deletes everything inside the folder and keeps the folder itself.
     */
    public static void PurgeCacheFolder(String path) {
        File[] files = new File(path).listFiles();
        // listFiles gives null when the path is not a directory or cannot be read.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // The folder is emptied first, because File.delete removes only empty directories.
                PurgeCacheFolder(file.getPath());
            }
            file.delete();
        }
    }
}
