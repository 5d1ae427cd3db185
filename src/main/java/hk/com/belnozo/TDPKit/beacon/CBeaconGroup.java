/*
 * Holds one parsed beacon group: its type, beacons, metadata text and optional enter and exit
 * notifications.
 */
package hk.com.belnozo.TDPKit.beacon;

import java.util.ArrayList;
import java.util.List;

public class CBeaconGroup {
	public String Type;
	public List<CBeacon> Beacons;
	public String Metadata;
	public CBeaconNotification EnterNotification;
	public CBeaconNotification ExitNotification;
	
	public CBeaconGroup()
	{
		Beacons = new ArrayList<CBeacon>();
	}
}
