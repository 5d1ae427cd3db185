package hk.com.belnozo.TDPKit;

/**
 * Handed to nativeAuthorizeMessage, which reads the fields.
 */
public class AuthorizeMessage {
    public String type;
    public String message;
    public String result;
    public int servicetype;
}
