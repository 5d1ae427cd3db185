/*
 * Wraps Android's MediaPlayer so that it listens to its own events, tracks a status code and
 * reports each change to its controller as a string map. setDataSource reports "startToPlay", and
 * onPrepared starts playback and reports "playing". pause reports "pause", while stop, play-once
 * completion and errors all report "stop" with the URL. getStatus favours the live isPlaying state
 * over the stored code.
 */
package hk.com.belnozo.TDPKit.AVPlayerFrameController;

import android.media.MediaPlayer;

import hk.com.belnozo.TDPKit.TDPResidentActivity;

import java.util.HashMap;

public class AVPlayerFramePlayer extends MediaPlayer
        implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener {
    /**
     * Status codes 0 to 4; fireStatusCallback reports codes 3 and 4 both as "stop", so the
     * controller cannot tell an error from a normal stop.
     */
    public static final int PLAYER_TRYING_TO_PLAY = 0;
    public static final int PLAYER_PLAYING = 1;
    public static final int PLAYER_PAUSED = 2;
    public static final int PLAYER_STOPPED = 3;
    public static final int PLAYER_STOPPED_ERROR = 4;

    private static final String TAG = "TDPKit_AVPlayerFramePlayer";
    private String mUrl;
    private int mPlayerStatus;
    private long mHandle;
    /**
     * Holds only the left-channel volume last passed to setVolume, starting at full volume (1.0f);
     * the right channel is not recorded.
     */
    private float currentVol = 1.0f;

    TDPResidentActivity mActivity;
    AVPlayerFrameController mController;

    public AVPlayerFramePlayer(TDPResidentActivity activity,
                               AVPlayerFrameController controller) {
        super();
        this.mActivity = activity;
        this.mController = controller;

        this.setOnBufferingUpdateListener(this);
        this.setOnCompletionListener(this);
        this.setOnErrorListener(this);
        this.setOnPreparedListener(this);
        this.setOnVideoSizeChangedListener(this);

        mPlayerStatus = PLAYER_STOPPED;
    }

    /**
     * A playing engine overrides the stored code: with mPlayerStatus at PLAYER_PAUSED but playback
     * running, this returns PLAYER_PLAYING.
     */
    public int getStatus()// 得到播放器的状态
    {
        if (isPlaying())
            return PLAYER_PLAYING;
        else
            return mPlayerStatus;
    }

    public void pause() {
        // If MediaPlayer.pause throws IllegalStateException, the status stays unchanged and no
        // callback fires.
        super.pause();
        mPlayerStatus = PLAYER_PAUSED;
        fireStatusCallback();
    }

    public void setVolume(float left, float right) {
        currentVol = left;
        super.setVolume(left, right);
    }

    public float getVolume() {
        return currentVol;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The play mode is read afresh on every completion; any non-zero mode leaves the status
        // alone and reports nothing.
        int nLoopMode = mController.GetPlayMode();
        // Play mode 0: play once, then report the stop
        if (nLoopMode == 0 && mPlayerStatus != PLAYER_STOPPED) {
            mPlayerStatus = PLAYER_STOPPED;
            fireStatusCallback();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mPlayerStatus = PLAYER_STOPPED_ERROR;
        fireStatusCallback();
        // Returning true marks the error handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts as soon as preparation finishes, with no further call from the
        // controller.
        mp.start();
        mPlayerStatus = PLAYER_PLAYING;
        fireStatusCallback();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        mController.SetVideoSize(width, height);
    }

    public void setDataSource(String strUrl) {
        try {
            // mUrl and the status change only after the base call succeeds; on an exception the
            // error is printed and nothing is reported.
            super.setDataSource(strUrl);
            mUrl = strUrl;
            mPlayerStatus = PLAYER_TRYING_TO_PLAY;
            fireStatusCallback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        try {
            super.stop();
            // Reports only a real transition, so repeated stop calls yield one "stop" callback.
            if (mPlayerStatus != PLAYER_STOPPED) {
                mPlayerStatus = PLAYER_STOPPED;
                fireStatusCallback();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Maps code to message: 0 gives "startToPlay", 1 "playing", 2 "pause", and 3 or 4 "stop" plus
     * "url" taken from mUrl. Any other code returns without calling the controller.
     */
    private void fireStatusCallback() {
        String strStatus = null;
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.clear();
        if (mPlayerStatus == PLAYER_TRYING_TO_PLAY) {
            strStatus = "startToPlay";
            parameters.put("status", strStatus);
        } else if (mPlayerStatus == PLAYER_PLAYING) {
            strStatus = "playing";
            parameters.put("status", strStatus);
        } else if (mPlayerStatus == PLAYER_PAUSED) {
            strStatus = "pause";
            parameters.put("status", strStatus);
        } else if (mPlayerStatus == PLAYER_STOPPED_ERROR) {
            strStatus = "stop";
            parameters.put("status", strStatus);
            parameters.put("url", mUrl);
        } else if (mPlayerStatus == PLAYER_STOPPED) {
            strStatus = "stop";
            parameters.put("status", strStatus);
            parameters.put("url", mUrl);
        } else {
            return;
        }
        mController.onAVPlayerFramePlayerCallback(parameters);
    }
}
