// Stand-in for the Facebook Android SDK's ShareLinkContent (the real SDK is not served here).
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {
    public String contentTitle;
    public String contentDescription;
    public Uri contentUrl;
    public Uri imageUrl;

    public static class Builder {
        private final ShareLinkContent c = new ShareLinkContent();

        public Builder setContentTitle(String v) { c.contentTitle = v; return this; }

        public Builder setContentDescription(String v) { c.contentDescription = v; return this; }

        public Builder setContentUrl(Uri v) { c.contentUrl = v; return this; }

        public Builder setImageUrl(Uri v) { c.imageUrl = v; return this; }

        public ShareLinkContent build() { return c; }
    }
}
