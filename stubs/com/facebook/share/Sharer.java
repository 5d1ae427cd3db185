// Stand-in for the Facebook Android SDK's Sharer (the real SDK is not served here).
package com.facebook.share;

public interface Sharer {
    /**
     * Empty here, where the SDK's result carries the post id.
     */
    final class Result {
    }
}
