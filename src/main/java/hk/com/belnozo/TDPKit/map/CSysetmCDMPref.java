/*
 * Reads location-tracking and report-server settings from a private SharedPreferences file and
 * builds CUserLocationTrackingSetting and CReportServerSetting objects from them. Every getter
 * goes through getString, which yields null for an absent key. Each getter then falls back to a
 * fixed default when the value is missing or not one of its accepted strings. Report-server keys
 * are built by putting a slot number into a format template, so five independent slots share one
 * file. The shown code only reads the file and never writes it.
 */
package hk.com.belnozo.TDPKit.map;

import android.content.Context;
import android.content.SharedPreferences;

import hk.com.belnozo.TDPKit.AegisLog;

public class CSysetmCDMPref {
    private static final String configFileName = "SystemCDMPref";
    private SharedPreferences sharePref;
    private static final String TAG = "TDPKit_CSysetmCDMPref";
    private static final String keyEnable = "_Root_UserLocationTracking_Enable";
    private static final String keyMode = "_Root_UserLocationTracking_Mode";
    private static final String keyDistanceFilter = "_Root_UserLocationTracking_DistanceFilter";
    /**
     * Each template takes the slot number through %s; slot 2 gives
     * _Root_UserLocationTracking_ReportServer2_Event.
     */
    private static final String keyReportServerXEvent = "_Root_UserLocationTracking_ReportServer%s_Event";
    private static final String keyReportServerXEnable = "_Root_UserLocationTracking_ReportServer%s_Enable";
    private static final String keyReportServerXUrl = "_Root_UserLocationTracking_ReportServer%s_Url";
    private static final String keyReportServerXHttpMethod = "_Root_UserLocationTracking_ReportServer%s_HttpMethod";
    private static final String keyReportServerXPostData = "_Root_UserLocationTracking_ReportServer%s_PostData";
    /**
     * Slots are numbered from 1 up to this value inclusive, not from zero.
     */
    public static final int nMaxReportServerSetting = 5;

    /**
     * The file is opened once in private mode, and every getter reads from this instance.
     */
    public CSysetmCDMPref(Context ctx) {
        sharePref = ctx.getSharedPreferences(configFileName, Context.MODE_PRIVATE);
    }

    /**
     * Each key is read and validated on its own, so a bad value in one key leaves the other fields
     * at their parsed or default values.
     */
    public CUserLocationTrackingSetting getUserLocationTrackingSetting(){
        CUserLocationTrackingSetting result;
        result = new CUserLocationTrackingSetting();
        result.Enable = getEnable();
        result.Mode = getMode();
        result.fDistanceFilter = getDistanceFilter();
        return result;
    }

    public CReportServerSetting getReportServerSetting(int nIndex){
        CReportServerSetting result = null;
        // Only slots 1 through 5 are valid; an index of 0, 6 or any negative number returns null,
        // so callers must check for null.
        if(nIndex > 0 && nIndex <= nMaxReportServerSetting){
            result = new CReportServerSetting();
            result.Event = getReportServerXEvent(nIndex);
            result.Enable = getReportServerXEnable(nIndex);
            result.Url = getReportServerXUrl(nIndex);
            result.HttpMethod = getReportServerXHttpMethod(nIndex);
            result.PostData = getReportServerXPostData(nIndex);
        }
        return result;
    }

    /**
     * Returning null for an absent key lets callers tell a missing key from a stored empty string,
     * which is returned as is; the "" fallback passed to getString does not apply once contains
     * has succeeded.
     */
    private String getString(String sKey){
        String sResult = null;
        if(sharePref != null && sharePref.contains(sKey)){
            sResult = sharePref.getString(sKey, "");
        }
        return sResult;
    }

    private String getEnable(){
        String sEnable = "No";
        String s = getString(keyEnable);
        if(s != null){
            // Matching is exact and case-sensitive, so "yes" or "Yes " both give "No".
            if((s.equals("Yes") == true) || (s.equals("YesIfActive") == true)){
                sEnable = s;
            }
        }
        return sEnable;
    }
    private String getMode(){
        String sMode = "PowerSaving";
        String s = getString(keyMode);
        if(s != null){
            // Any value other than the exact strings Standard or PowerSaving falls back to
            // PowerSaving.
            if((s.equals("Standard") == true) || (s.equals("PowerSaving") == true)){
                sMode = s;
            }
        }
        return sMode;
    }

    /**
     * An absent, non-numeric, zero or negative value yields 100, while "25.5" yields 25.5.
     */
    private float getDistanceFilter(){
        float fResult = 100.0f;
        String sDistanceFilter = getString(keyDistanceFilter);
        if(sDistanceFilter != null){
            try {
                fResult = Float.valueOf(sDistanceFilter);
            } catch (NumberFormatException e) {
                fResult = 100.0f;
            }
            if(fResult <= 0.0f){
                fResult = 100.0f;
            }
        }
        return fResult;
    }

    private String getReportServerXEvent(int nIndex){
        String sResult;
        String sKey;
        String s;
        sResult = "EnabledByUser";
        // Unlike Enable or HttpMethod, any stored string is kept here, including an empty one.
        sKey = String.format(keyReportServerXEvent,nIndex);
        s = getString(sKey);
        if(s != null){
            sResult = s;
        }
        return sResult;
    }

    private boolean getReportServerXEnable(int nIndex){
        boolean bResult = false;
        String sKey = String.format(keyReportServerXEnable, nIndex);
        String s = getString(sKey);
        if(s != null) {
            // Only the exact string Yes turns a slot on; YesIfActive, which the tracking switch
            // accepts, counts as false here.
            if (s.equals("Yes") == true) {
                bResult = true;
            }
        }
        return bResult;
    }
    private String getReportServerXUrl(int nIndex){
        String sResult = "";
        String sKey = String.format(keyReportServerXUrl, nIndex);
        String s = getString(sKey);
        if(s != null){
            sResult = s;
        }
        return sResult;
    }
    private String getReportServerXHttpMethod(int nIndex){
        String sResult = "Get";
        String sKey = String.format(keyReportServerXHttpMethod, nIndex);
        String s = getString(sKey);
        if(s != null){
            // Any other value, such as "get" or "GET", falls back to Get.
            if((s.equals("Get") == true) || (s.equals("Post") == true)){
                sResult = s;
            }
        }
        return sResult;
    }
    private String getReportServerXPostData(int nIndex){
        String sResult = "";
        String sKey = String.format(keyReportServerXPostData, nIndex);
        String s = getString(sKey);
        if(s != null) {
            sResult = s;
        }
        return sResult;
    }

    /**
     * Logs the tracking setting and then slots 1 to 5 in order. Because getReportServerSetting
     * fills unset keys with defaults, every slot in that range is logged, even one that was never
     * stored.
     */
    private void dump(){
        int i;
        CReportServerSetting reportServerSetting;
        CUserLocationTrackingSetting userLocationTrackingSetting = getUserLocationTrackingSetting();
        AegisLog.d(TAG,"CUserLocationTrackingSetting.Enable=" + userLocationTrackingSetting.Enable);
        AegisLog.d(TAG,"CUserLocationTrackingSetting.Mode=" + userLocationTrackingSetting.Mode);
        AegisLog.d(TAG,"CUserLocationTrackingSetting.DistanceFilter=" + userLocationTrackingSetting.fDistanceFilter);
        for(i=1; i<=nMaxReportServerSetting; i++){
            reportServerSetting = getReportServerSetting(i);
            if(reportServerSetting != null){
                AegisLog.d(TAG,"CReportServerSetting(" + i + ") : Event : " + reportServerSetting.Event);
                AegisLog.d(TAG,"CReportServerSetting(" + i + ") : Enable : " + (reportServerSetting.Enable == true ? "true" : "false"));
                AegisLog.d(TAG,"CReportServerSetting(" + i + ") : Url : " + reportServerSetting.Url);
                AegisLog.d(TAG,"CReportServerSetting(" + i + ") : HttpMethod : " + reportServerSetting.HttpMethod);
                AegisLog.d(TAG,"CReportServerSetting(" + i + ") : PostData : " + reportServerSetting.PostData);
            }
        }
    }
}
