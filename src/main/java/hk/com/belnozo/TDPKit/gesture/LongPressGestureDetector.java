/*
 * Recognizes a single-finger long press from raw touch events and reports it through three
 * abstract callbacks that a subclass supplies. A DOWN records the start time and position and arms
 * the detector. A MOVE that stays within 10 px on each axis and arrives at least the minimum
 * duration after the DOWN fires Began. Later moves fire Changed, and an UP after Began fires
 * Ended. Drifting too far first fails the press until the next DOWN, and since Began is only
 * checked on MOVE, a finger held perfectly still never begins.
 */
package hk.com.belnozo.TDPKit.gesture;

import android.view.MotionEvent;

import hk.com.belnozo.TDPKit.AegisGLView;

public abstract class LongPressGestureDetector
{
	private static final String TAG = "TDPKit_LongPressGestureDetector";

	private enum UIGestureRecognizerState
	{
		UIGestureRecognizerStatePossible, UIGestureRecognizerStateBegan, UIGestureRecognizerStateChanged, UIGestureRecognizerStateEnded, UIGestureRecognizerStateCancelled, UIGestureRecognizerStateFailed
	}

	private static final float MAX_ALLOW_DRITT_DURING_DETECTION = 10.0f;
	private static final float DONT_SEND_IF_MOVEMENT_LESS_THAN_VALUE = 2.0f;
	private static final int DEFAULT_MINIMUM_PRESS_DURATION = 300;

	protected AegisGLView mGLView;

	/**
	 * Null until the first DOWN, so moves or ups before any DOWN match no branch and are not
	 * consumed.
	 */
	private UIGestureRecognizerState mState;

	private long mFirstDownTime = 0;
	private float mFirstDownPosX = 0.0f;
	private float mFirstDownPosY = 0.0f;

	private float mLastX = 0.0f;
	private float mLastY = 0.0f;

	private int nMinimumPressDuration;

	public LongPressGestureDetector( AegisGLView glView, int minimumPressDuration )
	{
		mGLView = glView;
		nMinimumPressDuration = minimumPressDuration;
		// Zero or negative durations fall back to the 300 ms default; for example, passing 0 gives
		// a 300 ms threshold.
		if( nMinimumPressDuration <= 0 )
		{
			nMinimumPressDuration = DEFAULT_MINIMUM_PRESS_DURATION;
		}
	}

	private void reset( MotionEvent event )
	{
		mFirstDownTime = event.getEventTime();
		mFirstDownPosX = event.getX();
		mFirstDownPosY = event.getY();
		mState = UIGestureRecognizerState.UIGestureRecognizerStatePossible;
	}

	public abstract void onLongPressBegan( AegisGestureEvent gestureEvent );

	public abstract void onLongPressChanged( AegisGestureEvent gestureEvent );

	public abstract void onLongPressEnded( AegisGestureEvent gestureEvent );

	public boolean onTouchEvent( MotionEvent event )
	{
		// Events with more than one pointer return false and leave the state unchanged.
		int nPointerCount = event.getPointerCount();
		if( nPointerCount == 1 )
		{
			switch( event.getActionMasked() )
			{
			case MotionEvent.ACTION_DOWN:
				reset( event );
				break;
			case MotionEvent.ACTION_UP:
				// Ended fires from Began or Changed, so a press that began ends even without a
				// further MOVE.
				if( mState == UIGestureRecognizerState.UIGestureRecognizerStateBegan || mState == UIGestureRecognizerState.UIGestureRecognizerStateChanged )
				{
					AegisGestureEvent gestureEvent = new AegisGestureEvent();
					gestureEvent.x = event.getX();
					gestureEvent.y = event.getY();
					onLongPressEnded( gestureEvent );
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if( mState == UIGestureRecognizerState.UIGestureRecognizerStatePossible )
				{
					// Drift is checked per axis against the down position, not as a straight-line
					// distance. Moving 8 px right and 8 px down still passes, though the diagonal
					// is about 11.3 px.
					float dx = Math.abs( event.getX() - mFirstDownPosX );
					if( dx > MAX_ALLOW_DRITT_DURING_DETECTION )
					{
						mState = UIGestureRecognizerState.UIGestureRecognizerStateFailed;
					}
					else
					{
						float dy = Math.abs( event.getY() - mFirstDownPosY );
						if( dy > MAX_ALLOW_DRITT_DURING_DETECTION )
						{
							mState = UIGestureRecognizerState.UIGestureRecognizerStateFailed;
						}
						else if( event.getEventTime() - mFirstDownTime >= nMinimumPressDuration )
						{
							mState = UIGestureRecognizerState.UIGestureRecognizerStateBegan;
							AegisGestureEvent gestureEvent = new AegisGestureEvent();
							gestureEvent.x = event.getX();
							gestureEvent.y = event.getY();
							onLongPressBegan( gestureEvent );
							// The Began position becomes the baseline that later Changed events
							// are measured against.
							mLastX = event.getX();
							mLastY = event.getY();
							return true;
						}
					}
				}
				else if( mState == UIGestureRecognizerState.UIGestureRecognizerStateBegan )
				{
					// The first move after Began always reports Changed, with no small-movement
					// filter.
					mState = UIGestureRecognizerState.UIGestureRecognizerStateChanged;
					AegisGestureEvent gestureEvent = new AegisGestureEvent();
					gestureEvent.x = event.getX();
					gestureEvent.y = event.getY();
					onLongPressChanged( gestureEvent );
					mLastX = event.getX();
					mLastY = event.getY();
					return true;
				}
				else if( mState == UIGestureRecognizerState.UIGestureRecognizerStateChanged )
				{
					// Later moves must shift more than 2 px on at least one axis to be reported.
					// The baseline only advances when a report is sent, so slow creeping adds up
					// until it passes 2 px.
					if( Math.abs( event.getX() - mLastX ) <= DONT_SEND_IF_MOVEMENT_LESS_THAN_VALUE && Math.abs( event.getY() - mLastY ) <= DONT_SEND_IF_MOVEMENT_LESS_THAN_VALUE )
					{
						// Tiny movement: consume without notifying
						return true;
					}
					else
					{
						AegisGestureEvent gestureEvent = new AegisGestureEvent();
						gestureEvent.x = event.getX();
						gestureEvent.y = event.getY();
						onLongPressChanged( gestureEvent );
						mLastX = event.getX();
						mLastY = event.getY();
						return true;
					}
				}
				break;
			default:
				break;
			}
		}
		// Reached for DOWN, for an UP without a begun press, and for moves that fail or have not
		// yet waited long enough.
		return false;
	}
}
