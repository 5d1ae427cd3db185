package hk.com.belnozo.TDPKit.gesture;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Tells the listener of a shake: an acceleration above 2.7 g, at most once per 500 ms.
 */
public class ShakeGestureDetector implements SensorEventListener
{
	private static final float SHAKE_THRESHOLD_GRAVITY = 2.7f;
	private static final long SHAKE_DEBOUNCE_MS = 500;

	public interface OnShakeListener
	{
		void onShake();
	}

	private SensorManager mSensorManager;
	private Sensor mAccelerometer;
	private OnShakeListener mListener;
	private long mLastShakeTime = -SHAKE_DEBOUNCE_MS;

	public ShakeGestureDetector( Context context )
	{
		mSensorManager = ( SensorManager ) context.getSystemService( Context.SENSOR_SERVICE );
		mAccelerometer = mSensorManager.getDefaultSensor( Sensor.TYPE_ACCELEROMETER );
	}

	public void setOnShakeListener( OnShakeListener listener )
	{
		mListener = listener;
	}

	public void start()
	{
		if( mAccelerometer != null )
		{
			mSensorManager.registerListener( this, mAccelerometer, SensorManager.SENSOR_DELAY_UI );
		}
	}

	public void stop()
	{
		mSensorManager.unregisterListener( this );
	}

	@Override
	public void onSensorChanged( SensorEvent event )
	{
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		double gForce = Math.sqrt( x * x + y * y + z * z ) / SensorManager.GRAVITY_EARTH;
		if( gForce > SHAKE_THRESHOLD_GRAVITY )
		{
			long now = SystemClock.elapsedRealtime();
			if( now - mLastShakeTime >= SHAKE_DEBOUNCE_MS )
			{
				mLastShakeTime = now;
				if( mListener != null )
				{
					mListener.onShake();
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged( Sensor sensor, int accuracy )
	{
	}
}
