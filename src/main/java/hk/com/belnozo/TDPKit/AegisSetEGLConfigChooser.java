package hk.com.belnozo.TDPKit;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks an OpenGL ES 2 config with 8-bit colour, a 16-bit depth buffer and an 8-bit stencil
 * buffer; the alpha channel is asked for when alphaValue is above 0.
 */
public class AegisSetEGLConfigChooser implements GLSurfaceView.EGLConfigChooser {
    /**
     * The EGL 1.4 value for OpenGL ES 2 rendering, which EGL10 does not define.
     */
    private static final int EGL_OPENGL_ES2_BIT = 4;
    private final int mAlphaSize;

    public AegisSetEGLConfigChooser(int alphaValue) {
        // Alpha is all or nothing. For example, an alphaValue of 1 or 255 both ask for 8 bits, and
        // 0 or below asks for none.
        mAlphaSize = alphaValue > 0 ? 8 : 0;
    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        int[] attribs = {
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, mAlphaSize,
                EGL10.EGL_DEPTH_SIZE, 16,
                EGL10.EGL_STENCIL_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE
        };
        // Only the first config in EGL's own sort order is asked for.
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // A false result or a zero count both mean no config matched; GLSurfaceView cannot go on
        // without one.
        if (!egl.eglChooseConfig(display, attribs, configs, 1, count) || count[0] == 0) {
            throw new IllegalArgumentException("No EGL config matches");
        }
        return configs[0];
    }
}
