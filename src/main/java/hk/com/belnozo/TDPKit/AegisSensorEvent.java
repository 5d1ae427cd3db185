package hk.com.belnozo.TDPKit;

/**
 * One sensor reading for the engine, with the callback and user data that StartSensor was given.
 */
class AegisSensorEvent {
    public String sensorType;   // the type the sensor was created with
    public float[] values;      // SensorEvent.values
    public long timestamp;      // SensorEvent.timestamp, nanoseconds
    /**
     * callback and userData are opaque native values, returned to the engine untouched.
     */
    public long callback;
    public long userData;
}
