// Stand-in for the Facebook Android SDK's GraphResponse (the real SDK is not served here).
package com.facebook;

public class GraphResponse {
    public final GraphRequest request;
    public final FacebookException error;

    public GraphResponse(GraphRequest request, FacebookException error) {
        this.request = request;
        this.error = error;
    }
}
