// Stand-in for the Facebook Android SDK's HttpMethod (the real SDK is not served here).
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
