/*
 * Takes a resident activity and payment parameters but uses neither; Alipay always returns false.
 */
package hk.com.belnozo.TDPKit.Social;

import hk.com.belnozo.TDPKit.TDPResidentActivity;

import java.util.Map;

public class CAlipayHelper {
    public CAlipayHelper(TDPResidentActivity resident) {
    }

    public boolean Alipay(final Map<String, String> parameters) {
        return false;
    }
}
