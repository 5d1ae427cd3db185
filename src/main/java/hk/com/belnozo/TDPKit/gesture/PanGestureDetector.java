/*
 * Recognizes a single-finger pan from raw touch events and reports begin, change and end through
 * abstract callbacks. Each event carries position, delta and velocity in pixels per second. A DOWN
 * arms the detector at the touch point, and the first MOVE that drifts at least 20 px on either
 * axis fires Began. Later moves of more than 2 px fire Changed, and an UP after Began fires Ended.
 * The last reported position, time and velocity are kept between events, so deltas and velocities
 * are measured from the last report rather than the previous raw event.
 */
package hk.com.belnozo.TDPKit.gesture;

import android.view.MotionEvent;

import hk.com.belnozo.TDPKit.AegisGLView;

public abstract class PanGestureDetector
{
	private static final String TAG = "TDPKit_PanGestureDetector";

	private enum UIGestureRecognizerState
	{
		UIGestureRecognizerStatePossible, UIGestureRecognizerStateBegan, UIGestureRecognizerStateChanged, UIGestureRecognizerStateEnded, UIGestureRecognizerStateCancelled, UIGestureRecognizerStateFailed
	}

	private static final float MINIMUM_REQUIRED_DRIFT_DURING_DETECTION = 20.0f;
	private static final float DONT_SEND_IF_MOVEMENT_LESS_THAN_VALUE = 2.0f;

	protected AegisGLView mGLView;

	/**
	 * Null until the first DOWN, so events before any DOWN match no branch and are not consumed.
	 */
	private UIGestureRecognizerState mState;

	private float mFirstDownPosX = 0.0f;
	private float mFirstDownPosY = 0.0f;

	/**
	 * Baseline of the last reported event, updated only when a Began or Changed callback fires.
	 */
	private float mLastX;
	private float mLastY;
	private float mLastVelocityX;
	private float mLastVelocityY;
	private long mLastEventTime;

	public PanGestureDetector(AegisGLView glView)
	{
		mGLView = glView;
	}

	private void reset( MotionEvent event )
	{
		mFirstDownPosX = event.getX();
		mFirstDownPosY = event.getY();
		mState = UIGestureRecognizerState.UIGestureRecognizerStatePossible;
	}

	public abstract void onPanBegan( AegisGestureEvent gestureEvent );

	public abstract void onPanChanged( AegisGestureEvent gestureEvent );

	public abstract void onPanEnded( AegisGestureEvent gestureEvent );

	public boolean onTouchEvent( MotionEvent event )
	{
		boolean bConsumed = false;
		int nPointerCount = event.getPointerCount();
		// Multi-pointer events return false and leave the state unchanged.
		if( nPointerCount == 1 )
		{
			switch( event.getActionMasked() )
			{
			case MotionEvent.ACTION_DOWN:
				reset( event );
				break;
			case MotionEvent.ACTION_UP:
				if( mState == UIGestureRecognizerState.UIGestureRecognizerStateBegan || mState == UIGestureRecognizerState.UIGestureRecognizerStateChanged )
				{
					bConsumed = true;
					// Setting Ended means further moves before the next DOWN match no branch and
					// are ignored.
					mState = UIGestureRecognizerState.UIGestureRecognizerStateEnded;
					AegisGestureEvent gestureEvent = new AegisGestureEvent();
					gestureEvent.x = event.getX();
					gestureEvent.y = event.getY();

					// When the finger lifts exactly at the last reported point, the last reported
					// velocity is reused, so a fling keeps its speed instead of reading as zero.
					if( event.getX() - mLastX == 0 && event.getY() - mLastY == 0 )
					{
						gestureEvent.velocityX = mLastVelocityX;
						gestureEvent.velocityY = mLastVelocityY;
					}
					else
					{
						// Velocity is in pixels per second since the last report; for example, 30
						// px over 15 ms gives 30 * 1000 / 15 = 2000.
						gestureEvent.velocityX = ( event.getX() - mLastX ) * 1000.0f / ( event.getEventTime() - mLastEventTime );
						gestureEvent.velocityY = ( event.getY() - mLastY ) * 1000.0f / ( event.getEventTime() - mLastEventTime );
					}

					// Measured from the last reported point, so the delta includes any small moves
					// that were filtered out and not reported.
					gestureEvent.deltaX = event.getX() - mLastX;
					gestureEvent.deltaY = event.getY() - mLastY;

					onPanEnded( gestureEvent );
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if( mState == UIGestureRecognizerState.UIGestureRecognizerStatePossible )
				{
					float dx = Math.abs( event.getX() - mFirstDownPosX );
					// The pan begins once drift reaches 20 px on either axis; the break keeps it
					// Possible only while both axes stay under 20. For example, 5 px right and 25
					// px down begins.
					if( dx < MINIMUM_REQUIRED_DRIFT_DURING_DETECTION )
					{
						float dy = Math.abs( event.getY() - mFirstDownPosY );
						if( dy < MINIMUM_REQUIRED_DRIFT_DURING_DETECTION )
							break;
					}

					// Began reports zero delta and velocity and sets the baseline here, not at the
					// DOWN point, so the threshold drift is never reported as movement.
					mState = UIGestureRecognizerState.UIGestureRecognizerStateBegan;
					bConsumed = true;
					AegisGestureEvent gestureEvent = new AegisGestureEvent();
					gestureEvent.x = event.getX();
					gestureEvent.y = event.getY();

					gestureEvent.velocityX = 0;
					gestureEvent.velocityY = 0;
					gestureEvent.deltaX = 0;
					gestureEvent.deltaY = 0;

					onPanBegan( gestureEvent );
					mLastX = event.getX();
					mLastY = event.getY();
					mLastEventTime = event.getEventTime();
					mLastVelocityX = 0;
					mLastVelocityY = 0;
				}
				else if( mState == UIGestureRecognizerState.UIGestureRecognizerStateBegan )
				{
					bConsumed = true;
					// The state becomes Changed even when the move is too small to report, so the
					// Changed branch handles the next event.
					mState = UIGestureRecognizerState.UIGestureRecognizerStateChanged;
					// Moves of 2 px or less on both axes are consumed silently. The baseline stays
					// put, so small steps accumulate until one is reported.
					if( Math.abs( event.getX() - mLastX ) <= DONT_SEND_IF_MOVEMENT_LESS_THAN_VALUE && Math.abs( event.getY() - mLastY ) <= DONT_SEND_IF_MOVEMENT_LESS_THAN_VALUE )
					{
					}
					else
					{
						AegisGestureEvent gestureEvent = new AegisGestureEvent();
						gestureEvent.x = event.getX();
						gestureEvent.y = event.getY();
						gestureEvent.velocityX = ( event.getX() - mLastX ) * 1000.0f / ( event.getEventTime() - mLastEventTime );
						gestureEvent.velocityY = ( event.getY() - mLastY ) * 1000.0f / ( event.getEventTime() - mLastEventTime );

						gestureEvent.deltaX = ( event.getX() - mLastX );
						gestureEvent.deltaY = ( event.getY() - mLastY );

						onPanChanged( gestureEvent );
						mLastX = event.getX();
						mLastY = event.getY();
						mLastEventTime = event.getEventTime();
						// Stored so that an UP at this same point can reuse it as the final
						// velocity.
						mLastVelocityX = gestureEvent.velocityX;
						mLastVelocityY = gestureEvent.velocityY;
					}
				}
				else if( mState == UIGestureRecognizerState.UIGestureRecognizerStateChanged )
				{
					bConsumed = true;
					mState = UIGestureRecognizerState.UIGestureRecognizerStateChanged;
					if( Math.abs( event.getX() - mLastX ) <= DONT_SEND_IF_MOVEMENT_LESS_THAN_VALUE && Math.abs( event.getY() - mLastY ) <= DONT_SEND_IF_MOVEMENT_LESS_THAN_VALUE )
					{
					}
					else
					{
						AegisGestureEvent gestureEvent = new AegisGestureEvent();
						gestureEvent.x = event.getX();
						gestureEvent.y = event.getY();
						gestureEvent.velocityX = ( event.getX() - mLastX ) * 1000.0f / ( event.getEventTime() - mLastEventTime );
						gestureEvent.velocityY = ( event.getY() - mLastY ) * 1000.0f / ( event.getEventTime() - mLastEventTime );

						gestureEvent.deltaX = ( event.getX() - mLastX );
						gestureEvent.deltaY = ( event.getY() - mLastY );

						onPanChanged( gestureEvent );
						mLastX = event.getX();
						mLastY = event.getY();
						mLastEventTime = event.getEventTime();
						mLastVelocityX = gestureEvent.velocityX;
						mLastVelocityY = gestureEvent.velocityY;
					}
				}
				break;
			default:
				// Other actions, such as CANCEL, return false and leave the state as it was.
				bConsumed = false;
				break;
			}
		}
		return bConsumed;
	}
}
