/*
 * Identifies a beacon region by its uuid, major and minor strings, and compares it with other
 * regions or with CBeacon objects. Type takes no part in any comparison.
 */
package hk.com.belnozo.TDPKit.beacon;

public class CBeaconRegion
{
	public String minor = null;
	public String major = null;
	public String uuid = null;
	public String Type;

	private boolean isSame( String a, String b )
	{
		// Null-aware equality: two nulls match, but null against a non-null value does not.
		return a != null ? a.equals( b ) : b == null;
	}

	public boolean isEqualTo( CBeaconRegion otherRegion )
	{
		return otherRegion != null && isSame( uuid, otherRegion.uuid ) && isSame( major, otherRegion.major ) && isSame( minor, otherRegion.minor );
	}

	public boolean isSameUUIDMajorMinor( CBeacon beacon )
	{
		return beacon != null && isSame( uuid, beacon.uuid ) && isSame( major, beacon.major ) && isSame( minor, beacon.minor );
	}

	public boolean isSameUUID( CBeacon beacon )
	{
		return beacon != null && isSame( uuid, beacon.uuid );
	}
}
