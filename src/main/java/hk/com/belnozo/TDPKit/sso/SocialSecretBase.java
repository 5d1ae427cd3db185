package hk.com.belnozo.TDPKit.sso;

/**
 * A service's keys, handed to CSocialSecretKeeper; type picks the service (see the subclasses).
 */
public class SocialSecretBase {
    /**
     * Stays 0 unless a subclass sets it, and 0 is also WeChat's type.
     */
    public int type;
    public boolean bSaveToPersisentStorage = true;
}
