// Stand-in for the Facebook Android SDK's SharePhotoContent (the real SDK is not served here).
package com.facebook.share.model;

import java.util.List;

public class SharePhotoContent {
    public List<SharePhoto> photos;

    public static class Builder {
        private final SharePhotoContent c = new SharePhotoContent();

        public Builder setPhotos(List<SharePhoto> v) { c.photos = v; return this; }

        public SharePhotoContent build() { return c; }
    }
}
