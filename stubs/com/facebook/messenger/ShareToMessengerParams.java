// Stand-in for the Facebook Messenger SDK's ShareToMessengerParams (the real SDK is not served here).
package com.facebook.messenger;

import android.net.Uri;

public class ShareToMessengerParams {
    public final Uri uri;
    public final String mimeType;

    private ShareToMessengerParams(Uri uri, String mimeType) {
        this.uri = uri;
        this.mimeType = mimeType;
    }

    public static Builder newBuilder(Uri uri, String mimeType) {
        return new Builder(new ShareToMessengerParams(uri, mimeType));
    }

    public static class Builder {
        private final ShareToMessengerParams params;

        private Builder(ShareToMessengerParams params) { this.params = params; }

        public ShareToMessengerParams build() { return params; }
    }
}
