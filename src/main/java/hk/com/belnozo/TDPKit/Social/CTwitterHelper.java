/*
 * Twitter entry points that keep no state: the constructor and initialize store nothing, every
 * share, login, check and logout call returns false, and activity results are ignored.
 */
package hk.com.belnozo.TDPKit.Social;

import android.content.Intent;
import android.net.Uri;

import hk.com.belnozo.TDPKit.TDPResidentActivity;

/**
 * Wrapper class to call Twitter service
 */
public class CTwitterHelper {

    public CTwitterHelper(TDPResidentActivity activity) {
    }

    public void initialize( final String consumerKey, final String consumerSecret) {

    }

    public boolean ShareToTwitter(String type, String text, Uri imageUri) {
        return false;
    }

    public boolean shareVideoToTwitter(String videoUrl, String strDesc) {
        return false;
    }

    /**
     * Returns an empty string rather than null, so callers must test for emptiness to detect that
     * no user id exists.
     */
    public String GetTwitterUserIdIfHave() {
        return "";
    }

    public boolean twitter_login() {
        return false;
    }

    /**
     * Always false, so callers always see the user as logged out.
     */
    public boolean twitter_checklogin() {
        return false;
    }

    public boolean twitter_logout() {
        return false;
    }

    public void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data) {

    }
}
