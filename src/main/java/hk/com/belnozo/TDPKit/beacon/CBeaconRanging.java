/*
 * Beacon ranging calls that report failure: "error" from startRanging, and false from the two
 * boolean methods.
 */
package hk.com.belnozo.TDPKit.beacon;

public class CBeaconRanging
{
	private static final String TAG = "TDPKit_CBeaconRanging";

	public String startRanging()
	{
		return "error";
	}

	public boolean stopRanging()
	{
		return false;
	}

	public boolean isRanging()
	{
		return false;
	}
}
