/*
 * Dispatches named commands, each with a string-to-string parameter map, to the hosting activity
 * and its helpers. handleJNICommandV1 serves commands that need a reply: it returns a map whose
 * "result" starts as "error" and is overwritten on success, sometimes together with extra keys
 * such as "value" or "userId". handleJNICommand serves fire-and-forget, payment and share commands
 * and returns a boolean. The config commands read and write SharedPreferences files named by the
 * caller, and the GPS, map and beacon commands go to singleton managers. Cache purging can run on
 * an AsyncTask that posts a "purgecache" notification back through the activity when it finishes.
 */
package hk.com.belnozo.TDPKit;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import hk.com.belnozo.TDPKit.beacon.CBeaconHelper;
import hk.com.belnozo.TDPKit.map.CLocationManager;
import hk.com.belnozo.TDPKit.map.CMapSearch;
import hk.com.belnozo.TDPKit.map.TDPService;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JNIHelper {
    private static final String TAG = "TDPKit_JNIHelper";
    /**
     * Activity used for preferences, intents, UI-thread posting and notifications. Some branches
     * test it for null and then leave their result at its default.
     */
    private TDPResidentActivity mActivity;

    public JNIHelper(TDPResidentActivity activity) {
        mActivity = activity;
    }

    /**
     * command must be non-null, because equals is called on it. An unrecognised command returns
     * just {"result":"error"}, and each branch only replaces "result" when its work succeeded or
     * reported a status of its own.
     */
    public Map<String, String> handleJNICommandV1(String command, Map<String, String> params)
    {
        Map<String, String> resultParams = new HashMap<String, String>();
        resultParams.put("result", "error"); // default is error

        if (command.equals("ScreenRecorder")) {
            if ((mActivity != null) && (mActivity.getAegisGLView() != null)) {
                // reason defaults to "stop" when absent and is used only by the stop action.
                String reason = "stop";
                if (params.containsKey("reason")) {
                    reason = params.get("reason");
                }
                if (params.containsKey("action")) {
                    String action = params.get("action");

                    // Recording needs API 18 (JELLY_BEAN_MR2) or later. Below it, start answers
                    // "notSupported" while stop answers "error". An action other than start or
                    // stop leaves the default "error".
                    if (action.equals("start")) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            // The whole params map is forwarded, so any extra recording options
                            // travel with it unchanged.
                            String result = mActivity.getAegisGLView().startScreenRecorder(params);
                            resultParams.put("result", result);
                        } else {
                            resultParams.put("result", "notSupported");
                        }
                    } else if (action.equals("stop")) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            String result = mActivity.getAegisGLView().stopScreenRecorder(reason);
                            resultParams.put("result", result);
                        } else {
                            resultParams.put("result", "error");
                        }
                    }
                }
            }
        } else if (command.equals("SaveToConfigFile")) {
            String configFileName = null;
            String key = null;
            String value = null;

            if (params.containsKey("configFileName")) {
                configFileName = params.get("configFileName");
            }
            if (params.containsKey("key")) {
                key = params.get("key");
            }
            if (params.containsKey("value")) {
                value = params.get("value");
            }

            // All three keys are required; if any is missing the result stays "error" and nothing
            // is written. commit writes synchronously before "success" is set.
            if (configFileName != null && key != null && value != null) {
                SharedPreferences settings = mActivity.getSharedPreferences(configFileName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();

                editor.putString(key, value);

                // Commit the edits!
                editor.commit();
                resultParams.put("result", "success");
            }
        } else if (command.equals("GetFromConfigFile")) {
            String configFileName = null;
            String key = null;

            if (params.containsKey("configFileName")) {
                configFileName = params.get("configFileName");
            }
            if (params.containsKey("key")) {
                key = params.get("key");
            }

            if (configFileName != null && key != null) {
                // This reserved key is answered from the location provider state instead of the
                // file: "Always" if either the GPS or the network provider is enabled,
                // "Restricted" otherwise. The result is "success" either way, and configFileName
                // must still be present even though it is not read here.
                if (key.equals("_Root_UserLocationTracking_AuthorizationStatus")) {
                    resultParams.put("result", "success");
                    if (true == TDPService.isGPSProviderEnabled(mActivity) ||
                        true == TDPService.isNetworkProviderEnabled(mActivity)){
                        resultParams.put("value", "Always");
                    }else{
                        resultParams.put("value", "Restricted");
                    }
                } else {
                    SharedPreferences settings = mActivity.getSharedPreferences(configFileName, Context.MODE_PRIVATE);
                    // An absent key leaves "error" and no "value" entry, so the caller can tell a
                    // missing key from one stored as an empty string.
                    if (settings.contains(key)) {
                        String value = settings.getString(key, "");
                        resultParams.put("result", "success");
                        resultParams.put("value", value);
                    }
                }
            }
        } else if (command.equals("RemoveFromConfigFile")) {
            String configFileName = null;
            String key = null;

            if (params.containsKey("configFileName")) {
                configFileName = params.get("configFileName");
            }
            if (params.containsKey("key")) {
                key = params.get("key");
            }

            // The result is "success" even when the key was not stored, since removing an absent
            // key from SharedPreferences is a no-op.
            if (configFileName != null && key != null) {
                SharedPreferences settings = mActivity.getSharedPreferences(configFileName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();

                editor.remove(key);

                // Commit the edits!
                editor.commit();
                resultParams.put("result", "success");
            }
        } else if (command.equals("GPSCommand")) {
            String action = null;
            if (params.containsKey("action")) {
                action = params.get("action");
            }
            // "success" only when the location manager returns true; an unknown action keeps
            // "error".
            if (action != null) {
                if (action.equals("start")) {
                    boolean bRet = CLocationManager.getInstance(mActivity).start();
                    if (bRet) {
                        resultParams.put("result", "success");
                    }
                } else if (action.equals("stop")) {
                    boolean bRet = CLocationManager.getInstance(mActivity).stop();
                    if (bRet) {
                        resultParams.put("result", "success");
                    }
                } else if (action.equals("reportServerSettingChanged")) {
                    boolean bRet = CLocationManager.getInstance(mActivity).reportServerSettingChanged();
                    if (bRet) {
                        resultParams.put("result", "success");
                    }
                }
            }
        } else if (command.equals("MapCommand")) {
            // Read with get instead of containsKey, which gives the same null when the key is
            // absent.
            String action = params.get("action");
            if (action != null) {
                if (action.equals("GET-NAME-FOR-LOC")) {
                    boolean bRet = CMapSearch.getInstance(mActivity).getNameForLoc(params);
                    if (bRet) {
                        resultParams.put("result", "success");
                    }
                } else if (action.equals("SEARCH-POI")) {
                    boolean bRet = CMapSearch.getInstance(mActivity).searchPOI(params);
                    if (bRet) {
                        resultParams.put("result", "success");
                    }
                }
            }
        } else if (command.equals("GetTwitterUserIdIfHave")) {
            // A null or empty user id leaves "error" and omits "userId".
            if(mActivity != null && mActivity.GetTwitterHelper() != null) {
                String twitterUserId = mActivity.GetTwitterHelper().GetTwitterUserIdIfHave();
                if (twitterUserId != null && !twitterUserId.isEmpty()) {
                    resultParams.put("userId", twitterUserId);
                    resultParams.put("result", "success");
                }
            }
        } else if (command.equals("BeaconCommand")) {
            String action = null;
            if (params.containsKey("action")) {
                action = params.get("action");
            }
            if (action != null) {
                // The start actions copy the helper's status string straight into "result", so the
                // caller sees whatever status it returns; the stop actions map true to "success".
                if (action.equals("startBeaconMonitor")) {
                    String strRet = CBeaconHelper.getInstance().startMonitoring();
                    AegisLog.d(TAG, "startBeaconMonitor strRet:" + strRet);
                    resultParams.put("result", strRet);
                } else if (action.equals("stopBeaconMonitor")) {
                    boolean ret = CBeaconHelper.getInstance().stopMonitoring();
                    if (ret) {
                        resultParams.put("result", "success");
                    }
                } else if (action.equals("startBeaconRanging")) {
                    String strRet = CBeaconHelper.getInstance().startRanging();
                    AegisLog.d(TAG, "startBeaconRanging strRet:" + strRet);
                    resultParams.put("result", strRet);
                } else if (action.equals("stopBeaconRanging")) {
                    boolean ret = CBeaconHelper.getInstance().stopRanging();
                    if (ret) {
                        resultParams.put("result", "success");
                    }
                }
            }
        }

        return resultParams;
    }

    /**
     * Returns true for any unrecognised command and for SetOrientation, PurgeCache, CustomUrl and
     * ShakeGesture whatever their outcome. Only the payment and share branches can return false,
     * and they pass on the helper's own boolean.
     */
    public boolean handleJNICommand(String command, Map<String, String> params)
    {
        if (command.equals("SetOrientation")) {
            if (params.containsKey("orientation")) {
                String orientation = params.get("orientation");

                AegisLog.d(TAG, "---> orientation = " + orientation);

                mActivity.SetOrientation(orientation);
            }
        } else if (command.equals("PurgeCache")) {
            boolean bRunInBackground = false;
            if (params.containsKey("RunInBackground")) {
                String runInBackground = params.get("RunInBackground");
                // Only the exact value "yes" selects background mode; otherwise the purge runs
                // synchronously on the calling thread.
                if (runInBackground.equals("yes")) {
                    bRunInBackground = true;
                }
            }
            if (params.containsKey("CachePath")) {
                final String cachePath = params.get("CachePath");
                if (bRunInBackground) {
                    // The AsyncTask is created and executed on the UI thread, as the platform
                    // class expects, so this works from any calling thread.
                    mActivity.runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    PurgeCacheTask purgeCacheTask = new PurgeCacheTask();
                                    purgeCacheTask.execute(cachePath);
                                }
                            });
                } else {
                    TDPResidentActivity.PurgeCacheFolder(cachePath);
                }
            }
        } else if (command.equals("weChatPay")) {
            // A missing activity or helper gives false; otherwise the helper's answer is returned
            // unchanged. The alipay, paypal and QQShare branches below follow the same pattern.
            if (mActivity != null && mActivity.GetWeChatHelper() != null) {
                return mActivity.GetWeChatHelper().WeChatPay(params);
            } else {
                return false;
            }
        } else if (command.equals("alipay")) {
            if (mActivity != null && mActivity.GetAlipayHelper() != null) {
                return mActivity.GetAlipayHelper().Alipay(params);
            } else {
                return false;
            }
        } else if (command.equals("paypal")) {
            if (mActivity != null && mActivity.GetPaypayHelper() != null) {
                return mActivity.GetPaypayHelper().Paypal(params);
            } else {
                return false;
            }
        } else if (command.equals("CustomUrl")) {
            if (params.containsKey("customurl")) {
                try {
                    String customurl = params.get("customurl");
                    // FLAG_ACTIVITY_NEW_TASK lets the view intent start whichever app handles the
                    // URI. Any exception, such as no handler being found, is printed and the
                    // command still returns true.
                    Uri uri = Uri.parse(customurl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AegisLog.d(TAG, "abcd" + customurl);
                    if (mActivity != null) {
                        mActivity.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (command.equals("ShakeGesture")) {
            if (params.containsKey("action")) {
                String action = params.get("action");

                // Any action other than exactly "start" stops the gesture detection.
                if (action.equals("start")) {
                    if (mActivity != null) {
                        mActivity.startShakeGesture();
                    }
                } else {
                    if (mActivity != null) {
                        mActivity.stopShakeGesture();
                    }
                }
            }
        } else if (command.equals("QQShare")) {
            if (mActivity != null && mActivity.GetQQHelper() != null) {
                return mActivity.GetQQHelper().Share(params);
            } else {
                return false;
            }
        } else if (command.equals("FacebookShare")) {
            String strSocial = params.get("social");
            String strType = params.get("type");
            String strTitle = params.get("title");
            String strDesc = params.get("desc");
            String strPreviewImg = params.get("previewImg");
            String strImg = params.get("img");
            String strUrl = params.get("url");
            String strVideoUrl = params.get("videoUrl");
            // A missing "social" value gives false; values other than "facebook" and
            // "facebookMessenger", and unlisted types, fall through to the final false.
            if (strSocial == null) {
                return false;
            }
            if (strSocial.equals("facebook"))
            {
                if (strType != null) {
                    if (strType.equals("webpage")) {
                        AegisLog.d(TAG, "share webpage");
                        if (mActivity != null && mActivity.GetFacebookHelper() != null) {
                            return mActivity.GetFacebookHelper().shareWebpage(strTitle, strDesc, strImg, strUrl);
                        } else {
                            return false;
                        }
                    } else if (strType.equals("image")) {
                        AegisLog.d(TAG, "share image");
                        // The image shares require "img". The webpage and video shares pass their
                        // fields on even when they are null.
                        if (strImg == null) {
                            return false;
                        }
                        if (mActivity != null && mActivity.GetFacebookHelper() != null) {
                            return mActivity.GetFacebookHelper().shareImage(strTitle, strImg);
                        } else {
                            return false;
                        }
                    } else if (strType.equals("video")) {
                        AegisLog.d(TAG, "share video");
                        if (mActivity != null && mActivity.GetFacebookHelper() != null) {
                            return mActivity.GetFacebookHelper().shareVideo(strTitle, strDesc, strImg, strVideoUrl);
                        } else {
                            return false;
                        }
                    }
                }
            }
            else if (strSocial.equals("facebookMessenger"))
            {
                if (strType != null)
                {
                    if (strType.equals("image"))
                    {
                        if (strImg == null) {
                            return false;
                        }
                        if (mActivity != null && mActivity.GetFacebookHelper() != null) {
                            return mActivity.GetFacebookHelper().shareImageToFacebookMessenger(strImg);
                        } else {
                            return false;
                        }
                    }
                    else if (strType.equals("video")) {
                        if (mActivity != null && mActivity.GetFacebookHelper() != null) {
                            return mActivity.GetFacebookHelper().shareVideoToFacebookMessenger(strVideoUrl);
                        } else {
                            return false;
                        }
                    }
                }
            }
            return false;
        } else if (command.equals("TwitterShare")) {
            String strSocial = params.get("social");
            String strType = params.get("type");
            String strTitle = params.get("title");
            String strDesc = params.get("desc");
            String strPreviewImg = params.get("previewImg");
            String strImg = params.get("img");
            String strUrl = params.get("url");
            String strVideoUrl = params.get("videoUrl");
            // "social" only has to be present; its value is not inspected further.
            if (strSocial == null) {
                return false;
            }
            // "text" needs "desc" and "image" needs "img"; any other type ends in false.
            if (strType != null) {
                if (strType.equals("text")) {
                    if (strDesc == null) {
                        return false;
                    }
                    if (mActivity != null && mActivity.GetTwitterHelper() != null) {
                        return mActivity.GetTwitterHelper().ShareToTwitter(strType, strDesc, null);
                    } else {
                        return false;
                    }
                } else if (strType.equals("image")) {
                    if (strImg == null) {
                        return false;
                    }
                    Uri imageUri;
                    if(strImg.startsWith("http")) {
                        imageUri = Uri.parse(strImg);
                    }else{
                        imageUri = Uri.fromFile(new File(strImg));
                    }
                    if (mActivity != null && mActivity.GetTwitterHelper() != null) {
                        return mActivity.GetTwitterHelper().ShareToTwitter(strType, strDesc, imageUri);
                    } else {
                        return false;
                    }
                } else if (strType.equals("video")) {
                    if (strDesc == null || strVideoUrl == null) {
                        return false;
                    }
                    if (strVideoUrl.startsWith("http")) {
                        return false;
                    }
                }
            }
            return false;
        }

        return true;
    }

    /**
     * Null gives false, a listed command gives false and everything else gives true. For example,
     * "GPSCommand" may be logged but "SaveToConfigFile" may not.
     */
    private boolean isAllowToPrintThisCmd(String command) {
        boolean bRet = false;
        if (command != null) {
            bRet = true;
            String[] dontAllowDumpCmdList = new String[]{
                    "SetOrientation",
                    "PurgeCache",
                    "weChatPay",
                    "alipay",
                    "paypal",
                    "CustomUrl",
                    "ShakeGesture",
                    "QQShare",
                    "ScreenRecorder",
                    "SaveToConfigFile",
                    "GetFromConfigFile"
            };

            for (int i=0; i<dontAllowDumpCmdList.length; ++i) {
                if (command.equals(dontAllowDumpCmdList[i])) {
                    bRet = false;
                    break;
                }
            }
        }

        return bRet;
    }

    /**
     * For permitted commands, logs start and end markers tagged with callfrom and one line per
     * parameter pair, so the listed commands never have their parameters written to the log.
     */
    private void dump(String callfrom, String command, Map<String, String> params) {
        if (isAllowToPrintThisCmd(command)) {
            AegisLog.d(TAG, "----------" + callfrom + " Start------" + command);
            Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                String key = entry.getKey();
                String value = entry.getValue();
                AegisLog.d(TAG, "---> key-value : " + key + "==>" + value);
            }
            AegisLog.d(TAG, "----------" + callfrom + " End------");
        }
    }

    /**
     * Purges a cache folder off the UI thread and then tells the activity, through
     * sendNotificaiton, that the purge is done.
     */
    private class PurgeCacheTask extends AsyncTask<String, Void, Boolean> {
        protected String strCachePath;

        @Override
        protected Boolean doInBackground(String... paths) {
            // Only the first path is used; the caller executes the task with exactly one path.
            strCachePath = paths[0];
            AegisLog.d(TAG, "PurgeCacheTask::doInBackground::" + strCachePath);
            TDPResidentActivity.PurgeCacheFolder(strCachePath);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            AegisLog.d(TAG, "PurgeCacheTask::onPostExecute");
            Map<String, String> params = new HashMap<String, String>();
            params.put("type", "purgecache");
            // Runs on the UI thread after the purge. doInBackground always returns true, so the
            // notification carries only "type", with no status.
            mActivity.sendNotificaiton(params);
        }
    }
}
