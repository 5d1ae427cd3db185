// Stand-in for the Facebook Android SDK's ShareVideo (the real SDK is not served here).
package com.facebook.share.model;

import android.net.Uri;

public class ShareVideo {
    public Uri localUrl;

    public static class Builder {
        private final ShareVideo c = new ShareVideo();

        public Builder setLocalUrl(Uri v) { c.localUrl = v; return this; }

        public ShareVideo build() { return c; }
    }
}
