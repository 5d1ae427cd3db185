package hk.com.belnozo.TDPKit.map;

public class CUserLocationTrackingSetting {
    /**
     * Defaults match the fallbacks CSysetmCDMPref uses for absent or invalid values.
     */
    public String Enable = "No";    //Yes / No / YesIfActive
    public String Mode = "PowerSaving";    //Standard / PowerSaving
    public float fDistanceFilter = 100.0f;
}
