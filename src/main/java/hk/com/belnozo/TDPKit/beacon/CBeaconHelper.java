/*
 * Keeps one shared beacon helper per process, created lazily by a synchronized getter. Each
 * boolean method returns false, the two start methods return the string "error", and the activity
 * setter and lifecycle hooks do nothing.
 */
package hk.com.belnozo.TDPKit.beacon;

import android.content.Context;

import hk.com.belnozo.TDPKit.TDPResidentActivity;

public class CBeaconHelper
{
	private static final String TAG = "TDPKit_CBeaconHelper";

	private static CBeaconHelper _instance = null;

	private TDPResidentActivity mActivity;

	/**
	 * Synchronized so that two concurrent first calls cannot create two instances. Later calls
	 * return the same object.
	 */
	public static synchronized CBeaconHelper getInstance()
	{
		if( _instance == null )
		{
			_instance = new CBeaconHelper();
		}

		return _instance;
	}

	public boolean init( Context context )
	{
		return false;
	}

	public String startMonitoring()
	{
		return "error";
	}

	public boolean stopMonitoring()
	{
		return false;
	}

	public String startRanging()
	{
		return "error";
	}

	public boolean stopRanging()
	{
		return false;
	}

	public void setActivity( TDPResidentActivity activity )
	{
	}

	public void onPause()
	{
	}

	public void onResume()
	{
	}

	public boolean isMonitoring()
	{
		return false;
	}

	public boolean isRanging()
	{
		return false;
	}
}
