/*
 * Hosts an OpenGL ES 2.0 surface driven by AegisGLRenderer, which also handles screen recording
 * and launch parameters, and bridges the UI thread to native code on the render thread. Touch
 * input arrives in onTouchEvent. SendTouchEvent turns it into one AegisEvent per reported pointer
 * and queues it with queueEvent, so nativeOnTouchEvent runs on the GL thread. The Forward methods
 * do the same for keyboard, voice, photo, contact, authorization, recording and sensor results, so
 * every native call in this class is made on the render thread rather than the caller's thread. A
 * shake detector reports shakes to the activity as a notification map.
 */
package hk.com.belnozo.TDPKit;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import hk.com.belnozo.TDPKit.gesture.ShakeGestureDetector;

import java.util.HashMap;
import java.util.Map;

public class AegisGLView extends GLSurfaceView {
    private static final String TAG = "TDPKit_AegisGLView";
    private AegisGLRenderer mRenderer;
    private TDPResidentActivity mActivity;
    private ShakeGestureDetector mShaker;
    /**
     * Last position of the first pointer (pointer index 0), used to drop small moves. It is
     * updated on down, up and cancel, and on any move that passes the threshold.
     */
    private float mLastX, mLastY;
    /**
     * Threshold in pixels per axis. A move of the first pointer is forwarded only when x or y
     * changed by strictly more than this since mLastX/mLastY.
     */
    private static final float DONT_SEND_IF_MOVEMENT_LESS_THAN_VALUE = 2.0f;

    /**
     * TouchEvent fills the type and gesture type fields, while TouchDown, TouchMove and TouchUp
     * are touchStatus values. TouchEvent and TouchDown share the value 1 but go into different
     * fields.
     */
    public static final int UnknownEvent = 0;
    public static final int TouchEvent = 1;
    public static final int TouchDown = 1;
    public static final int TouchMove = 2;
    public static final int TouchUp = 3;

    public AegisGLView(TDPResidentActivity activity) {
        super(activity);
        // The client version and config chooser must be set before setRenderer starts the render
        // thread; GLSurfaceView rejects both once a renderer is set.
        setEGLContextClientVersion(2);
        mActivity = activity;
        setEGLConfigChooser(new AegisSetEGLConfigChooser(255));
        mRenderer = new AegisGLRenderer(activity);
        setRenderer(mRenderer);

        // Initialize shake gesture
        mShaker = new ShakeGestureDetector(mActivity);
        // Each detected shake becomes a map with the single entry type=onshakegesture. It is
        // passed straight to the activity rather than through queueEvent.
        mShaker.setOnShakeListener(new ShakeGestureDetector.OnShakeListener() {
            @Override
            public void onShake() {
                final String eventName = "onshakegesture";
                Map<String, String> dict = new HashMap<String, String>();
                dict.put("type", eventName);
                mActivity.sendNotificaiton(dict);
            }
        });

        mLastX = mLastY = 0;

        // Keep the EGL context across pauses.
        setPreserveEGLContextOnPause(true);

    }

    public String startScreenRecorder(Map<String, String> dict) {
        return mRenderer.startRecorder(dict);
    }

    public String stopScreenRecorder(String reason) {
        return mRenderer.stopRecorder(reason);
    }

    public void startShakeGesture() {
        if (mShaker != null) {
            mShaker.start();
        }
    }

    public void stopShakeGesture() {
        if (mShaker != null) {
            mShaker.stop();
        }
    }


    public AegisGLRenderer getAegisRenderer() {
        return mRenderer;
    }

    public void setLaunchParams(Map<String, String> params) {
        mRenderer.setLaunchParams(params);
    }

    public void setRendererQuittingStopOnDrawAction() {
        mRenderer.setQuittingStopOnDrawAction();
    }


    //region Forward data from mActivity to native-lib

    public void ForwardKeyboardText(final String text, final String position, final boolean enterPressed) {
        // The runnable runs later on the GL thread. enterPressed becomes the string yes or no
        // before it reaches native code.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mActivity.nativeKeyboardSendText(text, position, enterPressed ? "yes" : "no");
            }
        });
    }

    public void ForwardVoiceRecordPopupOnOk(final String text) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mActivity.nativeVoiceRecordPopupOnOk(text);
            }
        });
    }

    public void ForwardVoiceRecordPopupOnCancel() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mActivity.nativeVoiceRecordPopupOnCancel();
            }
        });
    }

    public void ForwardPopulatePhotoAlbumDone(final long handle, final String jsonString) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mActivity.nativePhotoAlbumPopulated(handle, jsonString);
            }
        });
    }

    public void ForwardPopulateContactListDone(final long handle, final String jsonString) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mActivity.nativeContactListPopulated(handle, jsonString);
            }
        });
    }

    public void ForwardPhotoPickerDone(final String jsonString) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mActivity.nativePhotoPickerDone(jsonString);
            }
        });
    }

    public void ForwardAuthorizeMessage(final AuthorizeMessage message) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mActivity.nativeAuthorizeMessage(message);
            }
        });
    }

    public void ForwardOnExternalImageClick(final String viewID, final String imageID) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mActivity.nativeOnExternalImageClick(viewID, imageID);
            }
        });
    }

    public void ForwardOnStartRecord() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mActivity.nativeOnStartRecord();
            }
        });
    }

    public void ForwardOnStopRecord(final String filePath, final int time, final String recordOutputMode, final String audioID) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mActivity.nativeOnStopRecord(filePath, time, recordOutputMode, audioID);
            }
        });
    }

    public void ForwardOnCancelRecord() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mActivity.nativeOnCancelRecord();
            }
        });
    }

    public void ForwardOnRecordTimeChange(final int time) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mActivity.nativeOnRecordTimeChange(time);
            }
        });
    }

    public void ForwardSensorEvent(final AegisSensorEvent event) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mActivity.nativeSensorEvent(event);
            }
        });
    }

    //endregion

    // region Forward touch event
    public void SendTouchEvent(int touchid, int x, int y, long timestamp, int touchStatus, String maskedActionString) {
        // The flag is fixed to false, so each call builds and queues an event. When set to true,
        // the touch is only logged with its status name and masked action string, and nothing
        // reaches native code.
        boolean enableDebug = false;
        if (enableDebug) {
            String status = "";
            if (touchStatus == TouchDown) {
                status = "down";
            } else if (touchStatus == TouchMove) {
                status = "move";
            } else if (touchStatus == TouchUp) {
                status = "up";
            }
            AegisLog.d(TAG, "status= " + status + ", touchid =" + touchid + " x=" + x + ", y=" + y + ", timestamp = " + timestamp + ", "+ maskedActionString);

        } else {
            // A new event object is made for each call, so queued runnables never share or
            // overwrite one another's data.
            AegisEvent event = new AegisEvent();
            event.type = TouchEvent;
            event.gestureType = TouchEvent;
            event.touchPtX = x;
            event.touchPtY = y;
            event.touchId = touchid;
            event.touchStatus = touchStatus;
            event.timestamp = timestamp;
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    mActivity.nativeOnTouchEvent(event);
                }
            });
        }
    }

    /**
     * Maps a masked MotionEvent action to its constant name for the debug log. Any other action,
     * such as a hover event, yields default.
     */
    public String getMaskedActionString(int maskedAction) {
        String maskedActionString = null;
        switch (maskedAction) {
            case MotionEvent.ACTION_DOWN:
                maskedActionString = "ACTION_DOWN";
                break;
            case MotionEvent.ACTION_UP:
                maskedActionString = "ACTION_UP";
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                maskedActionString = "ACTION_POINTER_DOWN";
                break;
            case MotionEvent.ACTION_POINTER_UP:
                maskedActionString = "ACTION_POINTER_UP";
                break;
            case MotionEvent.ACTION_MOVE:
                maskedActionString = "ACTION_MOVE";
                break;
            case MotionEvent.ACTION_CANCEL:
                maskedActionString = "ACTION_CANCEL";
                break;
            default: {
                maskedActionString = "default";
            }
            break;
        } // switch

        return maskedActionString;
    }

    // To support multi-touch, let's use MotionEvent.getActionMasked() instead of MotionEvent.getAction();
    // An additional index is needed.
    @Override
    public boolean onTouchEvent(MotionEvent e) {

        // Each pointer in the event is examined. For ACTION_MOVE and the single-pointer actions,
        // every pointer yields its own touch. Pointer down and up yield one only for the pointer
        // at the action index.
        int pointerCount = e.getPointerCount();
        for (int i = 0; i < pointerCount; ++i) {
            int x = (int) e.getX(i);
            int y = (int) e.getY(i);
            // Adding 1 makes native touch ids start at 1, so Android pointer id 0 is sent as 1.
            int pointerId = 1 + e.getPointerId(i); // The object order starts from 0
            int maskedAction = e.getActionMasked();
            String maskedActionString = getMaskedActionString(maskedAction);
            int actionType = TouchDown;
            long timestamp = e.getEventTime();
            int index = -1;

            //Need to handle ACTION_POINTER_DOWN and ACTION_POINT_UP
            if ((maskedAction == MotionEvent.ACTION_POINTER_DOWN) || (maskedAction == MotionEvent.ACTION_POINTER_UP)) {
                // Example: a second finger landing gives ACTION_POINTER_DOWN with action index 1,
                // so the loop skips i = 0 and sends TouchDown only for i = 1.
                index = e.getActionIndex();
                if (index != i) {
                    continue; // no need to handle for other finger
                }
            }

            switch (maskedAction) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN: {
                    // The reference point is reset only at i = 0, using getX()/getY() without an
                    // index, which read pointer index 0.
                    if (i == 0) {
                        mLastX = e.getX();
                        mLastY = e.getY();
                    }
                    actionType = TouchDown;
                    SendTouchEvent(pointerId, x, y, timestamp, actionType, maskedActionString);
                }
                break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_CANCEL: {
                    if (i == 0) {
                        mLastX = e.getX();
                        mLastY = e.getY();
                    }

                    // Cancel is reported as TouchUp, so a cancelled gesture ends the touch on the
                    // native side just like a lift.
                    actionType = TouchUp;
                    SendTouchEvent(pointerId, x, y, timestamp, actionType, maskedActionString);

                }
                break;
                case MotionEvent.ACTION_MOVE: {

                    // For the first finger, skip moves too small to matter
                    if (i == 0) {
                        // Example: with mLastX = 100 and mLastY = 100, a move to (101.5, 102.5) is
                        // sent because 2.5 > 2, and the reference becomes (101.5, 102.5). A move
                        // to (102, 101) is dropped because neither axis exceeds 2.
                        if ((Math.abs(e.getX() - mLastX) > DONT_SEND_IF_MOVEMENT_LESS_THAN_VALUE) ||
                                (Math.abs(e.getY() - mLastY) > DONT_SEND_IF_MOVEMENT_LESS_THAN_VALUE)) {
                            mLastX = e.getX();
                            mLastY = e.getY();
                        } else {
                            // This break leaves only the switch, so the loop continues. Other
                            // pointers' moves are still sent when the first pointer's move is
                            // dropped.
                            break;
                        }
                    }

                    actionType = TouchMove;
                    SendTouchEvent(pointerId, x, y, timestamp, actionType, maskedActionString);

                }
                break;

                // Other actions, such as hover or outside events, send nothing.
                default: {
                }
                break;
            } // switch

        }

        // The event is always consumed, so the view keeps receiving the rest of the gesture.
        return true;

    }
    // endregion
}
