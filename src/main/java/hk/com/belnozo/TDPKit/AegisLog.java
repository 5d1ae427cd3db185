package hk.com.belnozo.TDPKit;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log used by every module.
 */
public class AegisLog {
    /**
     * Tag and message pass through unchanged; filtering by level is left to the platform log.
     */
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
