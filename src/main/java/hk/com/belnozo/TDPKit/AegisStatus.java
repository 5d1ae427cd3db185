package hk.com.belnozo.TDPKit;

/**
 * Filled by nativeGetStatus each frame.
 */
public class AegisStatus {
    /**
     * Native code writes these fields during each nativeGetStatus call.
     */
    public boolean mQuit;
    public boolean mBoolQuittingStopOnDrawAction;
}
