// Stand-in for the Facebook Android SDK's SharePhoto (the real SDK is not served here).
package com.facebook.share.model;

import android.net.Uri;

public class SharePhoto {
    public String caption;
    public Uri imageUrl;

    public static class Builder {
        private final SharePhoto c = new SharePhoto();

        public Builder setCaption(String v) { c.caption = v; return this; }

        public Builder setImageUrl(Uri v) { c.imageUrl = v; return this; }

        public SharePhoto build() { return c; }
    }
}
