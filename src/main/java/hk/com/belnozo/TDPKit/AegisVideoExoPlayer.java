package hk.com.belnozo.TDPKit;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Video player on the platform MediaPlayer, drawing into the SurfaceView of layout
 * tdpkit_exoplayer; the shutter covers the surface until the first frame is drawn. A listener is
 * told, with the player's handle, when playback starts, pauses, resumes and stops.
 */
public class AegisVideoExoPlayer implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
                                            MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
                                            MediaPlayer.OnInfoListener {
    private static final String TAG = "TDPKit_AegisVideoExoPlayer";

    public interface PlayPauseListener {
        void onPlay(long handle);
        void onPause(long handle);
        void onResume(long handle);
        void onStop(long handle);
    }

    /**
     * Inflated without a parent; the host adds mFrameLayout to its own layout.
     */
    public FrameLayout mFrameLayout;
    private Context mContext;
    private SurfaceView mSurfaceView;
    private View mShutter;
    private MediaPlayer mPlayer;
    private String mUrl;
    /**
     * True only between onPrepared and release. mPlayer is never null while this is true.
     */
    private boolean mPrepared = false;
    /**
     * Whether playback is wanted. onPrepared starts the player only when this is true.
     */
    private boolean mPlayWhenReady = false;
    /**
     * Remembers whether playback was wanted when the activity paused, so resuming restarts only
     * that.
     */
    private boolean mPlayingBeforeActivityPause = false;
    private PlayPauseListener mListener;
    private long mHandle;

    public AegisVideoExoPlayer(Context context) {
        mContext = context;
        mFrameLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.tdpkit_exoplayer, null);
        mSurfaceView = (SurfaceView) mFrameLayout.findViewById(R.id.surface_view);
        mShutter = mFrameLayout.findViewById(R.id.shutter);
        mSurfaceView.getHolder().addCallback(this);
    }

    public void setPlayPauseListener(PlayPauseListener listener, long handle) {
        mListener = listener;
        mHandle = handle;
    }

    // MediaPlayer tells the kind of stream (HLS, MP4, ...) from the url itself, so streamType is
    // only logged.
    public void setVideoUrl(String url, String streamType) {
        AegisLog.d(TAG, "setVideoUrl: " + url + " streamType: " + streamType);
        mUrl = url;
        // A new url loads paused; play() or resume() must follow.
        mPlayWhenReady = false;
        open();
    }

    public void play() {
        startPlayback();
        if (mListener != null) {
            mListener.onPlay(mHandle);
        }
    }

    public void resume() {
        startPlayback();
        if (mListener != null) {
            mListener.onResume(mHandle);
        }
    }

    public void pause() {
        mPlayWhenReady = false;
        // MediaPlayer rejects pause before it is prepared, hence the mPrepared check.
        if (mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        if (mListener != null) {
            mListener.onPause(mHandle);
        }
    }

    // Releases the player; a later play() opens the same url again from the start.
    public void stop() {
        release();
        mPlayWhenReady = false;
        if (mListener != null) {
            mListener.onStop(mHandle);
        }
    }

    public void onActivityPause() {
        // Counts wanted playback, not isPlaying, so a video still preparing resumes too.
        mPlayingBeforeActivityPause = mPlayWhenReady;
        if (mPlayingBeforeActivityPause) {
            pause();
        }
    }

    public void onActivityResume() {
        if (mPlayingBeforeActivityPause) {
            mPlayingBeforeActivityPause = false;
            resume();
        }
    }

    private void startPlayback() {
        // After stop, an error or a failed open, mPlayer is null, so the url is opened again from
        // the start.
        if (mPlayer == null && mUrl != null) {
            open();
        }
        mPlayWhenReady = true;
        if (mPrepared) {
            mPlayer.start();
        }
    }

    private void open() {
        // Any earlier player is released, so only one exists at a time.
        release();
        // The shutter hides the surface until the new player renders its first frame.
        mShutter.setVisibility(View.VISIBLE);
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnInfoListener(this);
        try {
            // An absolute file path goes in as is; anything else is parsed as a URI.
            if (mUrl.startsWith("/")) {
                mPlayer.setDataSource(mUrl);
            } else {
                mPlayer.setDataSource(mContext, Uri.parse(mUrl));
            }
            // With no valid surface yet, surfaceCreated attaches the display later.
            if (mSurfaceView.getHolder().getSurface().isValid()) {
                mPlayer.setDisplay(mSurfaceView.getHolder());
            }
            mPlayer.prepareAsync();
        } catch (Exception e) {
            // The player is dropped, so a later play() tries to open the url again.
            AegisLog.e(TAG, "cannot open " + mUrl + ": " + e);
            release();
        }
    }

    private void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mPrepared = true;
        // Starts only when play() or resume() came while the player was preparing.
        if (mPlayWhenReady) {
            mp.start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // At the end playback is no longer wanted, so an activity pause and resume will not
        // restart it.
        mPlayWhenReady = false;
        if (mListener != null) {
            mListener.onStop(mHandle);
        }
    }

    // Drops the failed player and tells the listener that playback stopped.
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        AegisLog.e(TAG, "playback error " + what + "/" + extra + ": " + mUrl);
        release();
        onCompletion(mp);
        // Returning true stops MediaPlayer from calling onCompletion itself; it was called once
        // just above.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            // The first rendered frame reveals the video under the shutter.
            mShutter.setVisibility(View.GONE);
        }
        return false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mPlayer != null) {
            mPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mPlayer != null) {
            // The player must stop drawing into a destroyed surface; surfaceCreated gives it the
            // next one.
            mPlayer.setDisplay(null);
        }
    }
}
