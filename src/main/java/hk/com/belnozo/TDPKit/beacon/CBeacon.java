/*
 * Holds one beacon's identifier strings and range, and matches them against a given UUID, major
 * and minor.
 */
package hk.com.belnozo.TDPKit.beacon;

public class CBeacon {
	public String uuid;
	public String major;
	public String minor;
	public String maxRange;
	
	/**
	 * Null-safe equality: two nulls match, but null against a value does not.
	 */
	private boolean isSame(String str1, String str2)
	{
		if (str1!=null)
		{
			return str1.equals(str2);
		}
		else
		{
			if (str2==null) return true;
			else return false;
		}
	}
	
	public boolean isSameUUIDMajorMinor(String strUUID, String strMajor, String strMinor)
	{
		if (!isSame(uuid, strUUID)) return false;
		if (!isSame(major, strMajor)) return false;
		if (!isSame(minor, strMinor)) return false;
		return true;
	}
}
