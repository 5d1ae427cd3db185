package hk.com.belnozo.TDPKit;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to one sensor and sends each reading to the engine through the GL view. The type is
 * Android's sensor string type, with or without its "android.sensor." prefix (e.g.
 * "accelerometer", "gyroscope", "android.sensor.magnetic_field"), in any case.
 */
class AegisSensor implements SensorEventListener {
    private static final String TAG = "TDPKit_AegisSensor";
    private TDPResidentActivity mActivity;
    private SensorManager mSensorManager;
    private Sensor mSensor;
    private String mSensorType;
    private long mCallback;
    private long mUserData;

    AegisSensor(TDPResidentActivity activity, String sensorType) {
        mActivity = activity;
        mSensorType = sensorType;
        mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // The first sensor that matches wins. Without a match, Start registers nothing but still
        // stores its arguments.
        for (Sensor sensor : mSensorManager.getSensorList(Sensor.TYPE_ALL)) {
            String type = sensor.getStringType();
            // getStringType can be null for some sensors, hence the check.
            if (type != null && (type.equalsIgnoreCase(sensorType) || type.equalsIgnoreCase("android.sensor." + sensorType))) {
                mSensor = sensor;
                break;
            }
        }
        if (mSensor == null) {
            AegisLog.e(TAG, "no sensor of type " + sensorType);
        }
    }

    // interval: milliseconds between readings (a hint to the system).
    void Start(int interval, long callback, long userData) {
        mCallback = callback;
        mUserData = userData;
        if (mSensor != null) {
            // Drops any earlier registration so that a second Start only changes the rate.
            mSensorManager.unregisterListener(this);
            // registerListener takes microseconds. For example, an interval of 20 ms becomes
            // 20000.
            mSensorManager.registerListener(this, mSensor, interval * 1000);
        }
    }

    void Stop() {
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        AegisSensorEvent event = new AegisSensorEvent();
        event.sensorType = mSensorType;
        // Copied because the framework may reuse the SensorEvent and its array after this returns.
        event.values = sensorEvent.values.clone();
        event.timestamp = sensorEvent.timestamp;
        event.callback = mCallback;
        event.userData = mUserData;
        mActivity.getAegisGLView().ForwardSensorEvent(event);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
