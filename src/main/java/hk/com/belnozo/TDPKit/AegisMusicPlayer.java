/*
 * Wraps MediaPlayer with a status code the caller can poll, using itself as the buffering,
 * completion and error listener to keep that code current. getStatus reports playing whenever the
 * player is playing. Otherwise it reports the last status set by pause, stop, completion or error.
 * start is overridden so that a player halted by stop() is prepared again before it restarts.
 */
package hk.com.belnozo.TDPKit;

import android.media.MediaPlayer;

public class AegisMusicPlayer extends MediaPlayer implements MediaPlayer.OnCompletionListener,
                                                            MediaPlayer.OnBufferingUpdateListener,
                                                            MediaPlayer.OnErrorListener {
    private static final String TAG = "TDPKit_AegisMusicPlayer";

    public static final int PLAYER_TRYING_TO_PLAY = 0;
    public static final int PLAYER_PLAYING = 1;
    public static final int PLAYER_PAUSED = 2;
    public static final int PLAYER_STOPPED = 3;
    public static final int PLAYER_STOPPED_ERROR = 4;

    private int mPlayerStatus;
    private boolean mStopped;
    private long mHandle;
    private float currentVol = 1.0f;
    TDPResidentActivity mActivity;


    public AegisMusicPlayer(TDPResidentActivity activity, long handle) {
        super();
        mActivity = activity;
        mHandle = handle;

        setOnBufferingUpdateListener(this);
        setOnCompletionListener(this);
        setOnErrorListener(this);
        // The starting status stays until pause, stop, completion or error changes it.
        mPlayerStatus = PLAYER_TRYING_TO_PLAY;
    }

    /**
     * Because isPlaying takes precedence, a player that was paused and then started reports
     * playing even though mPlayerStatus still holds paused.
     */
    public int getStatus() {
        if (isPlaying()) {
            return AegisMusicPlayer.PLAYER_PLAYING;
        }

        return mPlayerStatus;
    }

    @Override
    public void start() {
        // A stopped player is prepared again, so it plays its item from the start.
        if (mStopped) {
            mStopped = false;
            try {
                // MediaPlayer requires prepare after stop before start. If preparing fails, the
                // error is only printed and super.start still runs.
                prepare();
                seekTo(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.start();
    }

    @Override
    public void stop() {
        super.stop();
        mPlayerStatus = PLAYER_STOPPED;
        mStopped = true;
    }

    @Override
   public void pause() {
        super.pause();
        mPlayerStatus = PLAYER_PAUSED;
   }

    @Override
    public void setVolume(float leftVol, float rightVol) {
        // Only the left volume is stored, so getVolume returns the left channel's value.
        currentVol = leftVol;
        super.setVolume(leftVol, rightVol);
    }

    public float getVolume() {
        return currentVol;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Not useful
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mPlayerStatus = PLAYER_STOPPED;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so the completion listener is not called.
        mPlayerStatus = PLAYER_STOPPED_ERROR;
        return true;
    }
}
