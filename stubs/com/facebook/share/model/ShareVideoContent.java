// Stand-in for the Facebook Android SDK's ShareVideoContent (the real SDK is not served here).
package com.facebook.share.model;

public class ShareVideoContent {
    public String contentTitle;
    public String contentDescription;
    public SharePhoto previewPhoto;
    public ShareVideo video;

    public static class Builder {
        private final ShareVideoContent c = new ShareVideoContent();

        public Builder setContentTitle(String v) { c.contentTitle = v; return this; }

        public Builder setContentDescription(String v) { c.contentDescription = v; return this; }

        public Builder setPreviewPhoto(SharePhoto v) { c.previewPhoto = v; return this; }

        public Builder setVideo(ShareVideo v) { c.video = v; return this; }

        public ShareVideoContent build() { return c; }
    }
}
