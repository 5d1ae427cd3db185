package hk.com.belnozo.TDPKit;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class AegisUtility {
    public static boolean isEmpty(String str) {
        // Only null or zero length counts as empty; a string of spaces does not.
        return str == null || str.length() == 0;
    }

    /**
     * The app's private data directory, e.g. /data/data/<package>.
     */
    public static String GetAppDir(Context context) {
        return context.getApplicationInfo().dataDir;
    }

    /**
     * PNG bytes of the bitmap; the bitmap is recycled afterwards when asked.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 is ignored.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling comes after compress, since the bytes are already in the stream by then.
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
