package hk.com.belnozo.TDPKit;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.VideoView;

/**
 * VideoView that tells a listener, with the player's handle, when playback starts, pauses,
 * resumes and stops (stopPlayback or the end of the video).
 */
public class AegisVideoView extends VideoView {
    public interface PlayPauseListener {
        void onPlay(long handle);
        void onPause(long handle);
        void onResume(long handle);
        void onStop(long handle);
    }

    private PlayPauseListener mListener;
    private long mHandle;
    /**
     * True from pause() until the next start, stop or completion; it decides between onResume and
     * onPlay.
     */
    private boolean mPaused = false;

    public AegisVideoView(Context context) {
        super(context);
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mPaused = false;
                if (mListener != null) {
                    mListener.onStop(mHandle);
                }
            }
        });
    }

    public void setPlayPauseListener(PlayPauseListener listener, long handle) {
        mListener = listener;
        mHandle = handle;
    }

    // Also called by the MediaController's play button: after a pause it counts as a resume.
    @Override
    public void start() {
        super.start();
        boolean wasPaused = mPaused;
        // Cleared before the listener runs, so a start called from inside the listener counts as a
        // play.
        mPaused = false;
        if (mListener != null) {
            if (wasPaused) {
                mListener.onResume(mHandle);
            } else {
                mListener.onPlay(mHandle);
            }
        }
    }

    @Override
    public void pause() {
        super.pause();
        mPaused = true;
        if (mListener != null) {
            mListener.onPause(mHandle);
        }
    }

    // The media manager uses resume() to continue after pause(); VideoView's own resume() would
    // reopen the video instead (it pairs with suspend(), which is never used here).
    @Override
    public void resume() {
        // Forces the following start() to report onResume even if the view was not paused.
        mPaused = true;
        start();
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        // After a stop, the next start reports onPlay.
        mPaused = false;
        if (mListener != null) {
            mListener.onStop(mHandle);
        }
    }
}
