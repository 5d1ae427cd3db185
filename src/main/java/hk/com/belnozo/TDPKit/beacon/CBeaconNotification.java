/*
 * Plain mutable holder for one beacon notification's settings. Both flags start false.
 */
package hk.com.belnozo.TDPKit.beacon;

public class CBeaconNotification
{
	public boolean Enable = false;
	public boolean bNotifiedOnce = false;
	public String Title;
	public String Type;
	public String Frequency;
	public String Content;
	public String CdXmlUrl;
}
