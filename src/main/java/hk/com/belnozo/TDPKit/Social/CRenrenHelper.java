/*
 * Every method returns false, and the constructor keeps no reference to the activity, so callers
 * always see initialize, login and logout as not done.
 */
package hk.com.belnozo.TDPKit.Social;

import hk.com.belnozo.TDPKit.TDPResidentActivity;

public class CRenrenHelper
{
    private static final String TAG = "TDPKit_CRenrenHelper";

    public CRenrenHelper(TDPResidentActivity parentActivity)
    {
    }

    public boolean initialize(String AppId, String ApiKey, String SecretKey)
    {
        return false;
    }

    public boolean renren_login()
    {
        return false;
    }

    public boolean renren_logout()
    {
        return false;
    }
}
