/*
 * Keeps no state: the constructor ignores its activity and initialize does nothing.
 */
package hk.com.belnozo.TDPKit.Social;

import android.app.Activity;

public class CGCMHelper {
    public CGCMHelper(Activity activity) {
    }

    public void initialize() {

    }
}
