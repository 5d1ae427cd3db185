package hk.com.belnozo.TDPKit.gesture;

/**
 * Position, velocity (per second) and movement since the last event of a pan or long press.
 */
public class AegisGestureEvent {
	public float x;
	public float y;
	public float velocityX;
	public float velocityY;
	public float deltaX;
	public float deltaY;
}
