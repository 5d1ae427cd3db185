package hk.com.belnozo.TDPKit.screenrecorder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.view.Surface;

import hk.com.belnozo.TDPKit.AegisGLRenderer;
import hk.com.belnozo.TDPKit.AegisLog;

import java.nio.ByteBuffer;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * Records the GL surface into an MP4 (H.264 through MediaCodec's input surface, MediaMuxer).
 * startRecorder/stopRecorder may come from any thread; the EGL work happens on the GL thread in
 * onDrawFrame. Each frame is drawn once to the screen, then copied to the encoder's window
 * surface with glBlitFramebuffer, which needs an OpenGL ES 3 context.
 */
public abstract class ScreenRecorder {
    private static final String TAG = "TDPKit_ScreenRecorder";

    private final AegisGLRenderer renderer;
    private MediaCodec encoder;
    private MediaMuxer muxer;
    private Surface inputSurface;
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private int trackIndex;
    private boolean muxerStarted;
    private int width, height, durationSec, lastSec;
    private long startNs;

    private EGLDisplay eglDisplay;
    private EGLContext eglContext;
    private EGLSurface windowSurface;
    private EGLSurface encoderSurface = EGL14.EGL_NO_SURFACE;

    public ScreenRecorder(AegisGLRenderer renderer) {
        this.renderer = renderer;
    }

    /** Status is "recording" once a second, "finished" at the duration, or the stop reason. */
    public abstract void onScreenRecording(String cur, String total, String status);

    public synchronized String startRecorder(Map<String, String> params) {
        String path = params.get("path");
        if (encoder != null || path == null || path.isEmpty()) {
            return "error";
        }
        try {
            durationSec = Integer.parseInt(params.get("duration"));
        } catch (NumberFormatException e) {
            return "error";
        }
        // Encoders want even sizes.
        width = renderer.GetSurfaceWidth() & ~1;
        height = renderer.GetSurfaceHeight() & ~1;
        if (durationSec <= 0 || width <= 0 || height <= 0) {
            return "error";
        }

        MediaCodec codec = null;
        try {
            MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            codec = MediaCodec.createEncoderByType("video/avc");
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            inputSurface = codec.createInputSurface();
            codec.start();
            muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (Exception e) {
            AegisLog.e(TAG, "startRecorder: " + e);
            if (codec != null) {
                codec.release();
            }
            if (inputSurface != null) {
                inputSurface.release();
                inputSurface = null;
            }
            return "error";
        }
        encoder = codec;
        muxerStarted = false;
        lastSec = 0;
        return "success";
    }

    public synchronized String stopRecorder(String reason) {
        if (encoder == null) {
            return "error";
        }
        finish(reason);
        return "success";
    }

    /** Answers false while idle, so the renderer draws as usual; true when it drew the frame. */
    public boolean onDrawFrame(GL10 gl) {
        synchronized (this) {
            if (encoder == null) {
                return false;
            }
            if (encoderSurface == EGL14.EGL_NO_SURFACE && !createEncoderSurface()) {
                finish("error");
                return false;
            }
        }

        // Not under the lock: the engine may call startRecorder/stopRecorder while drawing.
        renderer.drawFrame();

        synchronized (this) {
            if (encoder == null || encoderSurface == EGL14.EGL_NO_SURFACE) {
                return true;
            }
            drain(false);

            // Copy the frame just drawn on the screen surface to the encoder surface.
            EGL14.eglMakeCurrent(eglDisplay, encoderSurface, windowSurface, eglContext);
            boolean scissor = GLES20.glIsEnabled(GLES20.GL_SCISSOR_TEST);
            GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
            GLES30.glBlitFramebuffer(0, 0, width, height, 0, 0, width, height,
                    GLES20.GL_COLOR_BUFFER_BIT, GLES20.GL_NEAREST);
            if (scissor) {
                GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
            }
            long now = System.nanoTime();
            EGLExt.eglPresentationTimeANDROID(eglDisplay, encoderSurface, now);
            EGL14.eglSwapBuffers(eglDisplay, encoderSurface);
            EGL14.eglMakeCurrent(eglDisplay, windowSurface, windowSurface, eglContext);

            int sec = (int) ((now - startNs) / 1000000000L);
            if (sec >= durationSec) {
                finish("finished");
            } else if (sec > lastSec) {
                lastSec = sec;
                onScreenRecording(String.valueOf(sec), String.valueOf(durationSec), "recording");
            }
        }
        return true;
    }

    /** On the GL thread: a window surface on the encoder's input, in the current context's config. */
    private boolean createEncoderSurface() {
        String version = GLES20.glGetString(GLES20.GL_VERSION);
        if (version == null || !version.startsWith("OpenGL ES 3")) {
            AegisLog.e(TAG, "glBlitFramebuffer needs OpenGL ES 3: " + version);
            return false;
        }
        eglDisplay = EGL14.eglGetCurrentDisplay();
        eglContext = EGL14.eglGetCurrentContext();
        windowSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        int[] attribs = {EGL14.EGL_CONFIG_ID, 0, EGL14.EGL_NONE};
        EGL14.eglQueryContext(eglDisplay, eglContext, EGL14.EGL_CONFIG_ID, attribs, 1);
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!EGL14.eglChooseConfig(eglDisplay, attribs, 0, configs, 0, 1, count, 0) || count[0] < 1) {
            return false;
        }
        encoderSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], inputSurface,
                new int[]{EGL14.EGL_NONE}, 0);
        if (encoderSurface == null) {
            encoderSurface = EGL14.EGL_NO_SURFACE;
        }
        startNs = System.nanoTime();
        return encoderSurface != EGL14.EGL_NO_SURFACE;
    }

    /** Moves encoded output into the muxer; at the end, until the end of stream. */
    private void drain(boolean end) {
        if (end) {
            encoder.signalEndOfInputStream();
        }
        int waits = 0;
        while (true) {
            int index = encoder.dequeueOutputBuffer(bufferInfo, end ? 10000 : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!end || ++waits > 100) {
                    break;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                trackIndex = muxer.addTrack(encoder.getOutputFormat());
                muxer.start();
                muxerStarted = true;
            } else if (index >= 0) {
                ByteBuffer data = encoder.getOutputBuffers()[index];
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    bufferInfo.size = 0;
                }
                if (bufferInfo.size > 0 && muxerStarted) {
                    data.position(bufferInfo.offset);
                    data.limit(bufferInfo.offset + bufferInfo.size);
                    muxer.writeSampleData(trackIndex, data, bufferInfo);
                }
                encoder.releaseOutputBuffer(index, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
        }
    }

    /** Finishes the file, frees everything and reports the status. Called under the lock. */
    private void finish(String status) {
        try {
            drain(true);
            if (muxerStarted) {
                muxer.stop();
            }
        } catch (RuntimeException e) {
            AegisLog.e(TAG, "finish: " + e);
        }
        encoder.release();
        muxer.release();
        if (encoderSurface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(eglDisplay, encoderSurface);
            encoderSurface = EGL14.EGL_NO_SURFACE;
        }
        inputSurface.release();
        encoder = null;
        muxer = null;
        inputSurface = null;
        int cur = startNs == 0 ? 0 : (int) Math.min((System.nanoTime() - startNs) / 1000000000L, durationSec);
        startNs = 0;
        onScreenRecording(String.valueOf(cur), String.valueOf(durationSec), status);
    }
}
