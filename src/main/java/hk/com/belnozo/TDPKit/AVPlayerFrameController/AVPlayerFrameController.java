package hk.com.belnozo.TDPKit.AVPlayerFrameController;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import hk.com.belnozo.TDPKit.AegisLog;
import hk.com.belnozo.TDPKit.BlockingOnUIRunnable;
import hk.com.belnozo.TDPKit.BlockingOnUIRunnableListener;
import hk.com.belnozo.TDPKit.TDPResidentActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays a video for native code into a SurfaceTexture on an external OES texture that the engine
 * draws. Actions run on the UI thread (where the player's events arrive too); the texture lives on
 * the GL thread, and every native callback is delivered there.
 */
public class AVPlayerFrameController implements SurfaceTexture.OnFrameAvailableListener {
    private static final String TAG = "TDPKit_AVPlayerFrameController";

    /**
     * Handle passed back unchanged to every native callback; set once in the constructor.
     */
    private long nativePtr;
    private TDPResidentActivity mActivity;
    private AVPlayerFramePlayer mPlayer;
    private int mPlayMode = 0;
    /**
     * Written on the UI thread and read by the caller once startOnUiAndWait has returned.
     */
    private boolean bExecResult;
    /**
     * Set on the UI thread and read on the GL thread by UpdateSurface.
     */
    private volatile boolean bDestroyed = false;

    // GL thread
    private int mTextureId = 0;
    private SurfaceTexture mSurfaceTexture;
    /**
     * Volatile because it is made on the GL thread and read on the UI thread by play.
     */
    private volatile Surface mSurface;
    /**
     * Set on the thread that delivers frames and cleared on the GL thread.
     */
    private volatile boolean bFrameAvailable = false;

    public AVPlayerFrameController(final long pointerToCPP, final TDPResidentActivity activity) {
        AegisLog.d(TAG, "AVPlayerFrameController created : nativePtr ::" + pointerToCPP);
        nativePtr = pointerToCPP;
        mActivity = activity;
        mActivity.SetAVPlayerFrameController(this);
    }

    /** "result" is "success" when the action ran on the UI thread and returned true. */
    public Map<String, String> execAction(final Map<String, String> params) {
        Map<String, String> resultParams = new HashMap<String, String>();
        // Reset first, so a call whose action never ran reports "error".
        bExecResult = false;
        new BlockingOnUIRunnable(mActivity, new BlockingOnUIRunnableListener() {
            public void onRunOnUIThread() {
                bExecResult = execActionInternal(params);
            }
        }).startOnUiAndWait();
        resultParams.put("result", bExecResult ? "success" : "error");
        return resultParams;
    }

    private boolean execActionInternal(Map<String, String> params) {
        String action = params.get("action");
        // After destroy every action fails, including a second destroy.
        if (action == null || bDestroyed) {
            return false;
        }
        if (action.equals("play")) {
            return play(params);
        } else if (action.equals("pause")) {
            // Pausing a player that is not playing, including one already paused, reports an
            // error.
            if (mPlayer == null || !mPlayer.isPlaying()) {
                return false;
            }
            mPlayer.pause();
            return true;
        } else if (action.equals("stop")) {
            if (mPlayer == null) {
                return false;
            }
            mPlayer.stop();
            return true;
        } else if (action.equals("destroy")) {
            if (mPlayer != null) {
                mPlayer.stop();
                mPlayer.release();
                mPlayer = null;
            }
            // The GL thread sees this on its next UpdateSurface and frees the texture there.
            bDestroyed = true;
            return true;
        }
        return false;
    }

    /** playMode 0 plays once; any other number loops. */
    private boolean play(Map<String, String> params) {
        String url = params.get("url");
        if (url == null || url.isEmpty()) {
            return false;
        }
        // No playMode means play once. An unparseable playMode rejects the call before the player
        // is touched.
        int playMode = 0;
        if (params.containsKey("playMode")) {
            try {
                playMode = Integer.parseInt(params.get("playMode"));
            } catch (NumberFormatException e) {
                return false;
            }
        }
        mPlayMode = playMode;

        // One player serves every play call; a later url stops and resets it before it is reused.
        if (mPlayer == null) {
            mPlayer = new AVPlayerFramePlayer(mActivity, this);
        } else {
            mPlayer.stop();
            mPlayer.reset();
        }
        mPlayer.setLooping(mPlayMode != 0);
        // The surface may not exist yet; UpdateSurface hands it to the player once it is made.
        if (mSurface != null) {
            mPlayer.setSurface(mSurface);
        }
        mPlayer.setDataSource(url);
        try {
            // Fails when setDataSource did; the player starts itself once prepared.
            mPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            return false;
        }
        return true;
    }

    public int GetPlayMode() {
        return mPlayMode;
    }

    public void SetVideoSize(final int width, final int height) {
        // Queued because native callbacks are only ever run on the GL thread.
        mActivity.getAegisGLView().queueEvent(new Runnable() {
            public void run() {
                onVideoSize(nativePtr, width, height);
            }
        });
    }

    public void onAVPlayerFramePlayerCallback(final Map<String, String> params) {
        mActivity.getAegisGLView().queueEvent(new Runnable() {
            public void run() {
                onPlayerStatus(nativePtr, params);
            }
        });
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Only sets a flag, because this may arrive on another thread; the GL thread latches the
        // frame.
        bFrameAvailable = true;
    }

    /**
     * Called by the renderer on the GL thread each frame: makes the texture on the first call,
     * latches a new frame when one is ready, and frees the texture after destroy.
     */
    public void UpdateSurface() {
        if (bDestroyed) {
            // Runs on the GL thread because glDeleteTextures needs the context that made the
            // texture. The Surface and SurfaceTexture are released before their texture is
            // deleted.
            if (mSurfaceTexture != null) {
                mSurface.release();
                mSurfaceTexture.release();
                GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
                mSurfaceTexture = null;
                mSurface = null;
            }
            return;
        }
        // Made lazily on the first GL-thread call, since GL calls need that thread's current
        // context.
        if (mSurfaceTexture == null) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            mTextureId = textures[0];
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);
            // External OES textures allow only linear or nearest filtering and clamp-to-edge
            // wrapping.
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            mSurfaceTexture = new SurfaceTexture(mTextureId);
            mSurfaceTexture.setOnFrameAvailableListener(this);
            mSurface = new Surface(mSurfaceTexture);
            // A player made before the texture gets its surface on the UI thread.
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mPlayer != null && mSurface != null) {
                        mPlayer.setSurface(mSurface);
                    }
                }
            });
        }
        // Several frames arriving between calls collapse into one updateTexImage, which latches
        // the newest.
        if (bFrameAvailable) {
            bFrameAvailable = false;
            mSurfaceTexture.updateTexImage();
            // Already on the GL thread.
            onTexture(nativePtr, mTextureId);
        }
    }

    private native void onPlayerStatus(long nativePtr, Map<String, String> params);
    private native void onVideoSize(long nativePtr, int width, int height);
    private native void onTexture(long nativePtr, int textureId);
}
