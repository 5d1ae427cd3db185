// Stand-in for the Facebook Android SDK's GraphRequest (the real SDK is not served here).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/** Reaches no server: executeAsync completes on the main looper with an error response. */
public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public final AccessToken accessToken;
    public final String graphPath;
    public final Bundle parameters;
    public final HttpMethod httpMethod;
    public final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
                        HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public void executeAsync() {
        final GraphResponse response =
                new GraphResponse(this, new FacebookException("no Graph API server here"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onCompleted(response);
            }
        });
    }
}
