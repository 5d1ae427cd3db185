/*
 * Holds one report-server entry as public mutable fields whose initial values act as defaults;
 * dump writes each field to the debug log between begin and end marker lines.
 */
package hk.com.belnozo.TDPKit.map;

import hk.com.belnozo.TDPKit.AegisLog;

public class CReportServerSetting {
    public static final String TAG = "TDPKit_CReportServerSetting";
    public String Event = "EnabledByUser";
    public boolean Enable = false;
    public String Url = "";
    public String HttpMethod = "Get";
    public String PostData = "";

    public void dump(){
        AegisLog.d(TAG,"----Begin Dump CReportServerSetting---");
        AegisLog.d(TAG,"Event :" + Event);
        // Enable is logged as a fixed true or false line.
        if(Enable == true){
            AegisLog.d(TAG,"Enable : true");
        }else {
            AegisLog.d(TAG,"Enable : false");
        }
        AegisLog.d(TAG,"Url :" + Url);
        AegisLog.d(TAG,"HttpMethod :" + HttpMethod);
        AegisLog.d(TAG,"PostData :" + PostData);
        AegisLog.d(TAG,"----End Dump CReportServerSetting---");
    }
}
