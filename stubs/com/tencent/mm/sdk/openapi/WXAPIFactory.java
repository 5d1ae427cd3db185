// Stand-in for the WeChat SDK's WXAPIFactory (the real SDK is not served here).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
    /** The API made last. */
    public static StandInApi last;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        last = new StandInApi(appId);
        return last;
    }

    /**
     * Keeps the app id it was made and registered with and the requests sent to it. No WeChat
     * app answers: a test hands a request or response to the handler with deliverReq/deliverResp.
     */
    public static class StandInApi implements IWXAPI {
        /** What isWXAppInstalled answers; no WeChat app here unless a test says so. */
        public static boolean wxAppInstalled = false;

        public final String appId;
        public String registeredAppId;
        public final List<BaseReq> sentReqs = new ArrayList<>();
        public IWXAPIEventHandler handler;

        StandInApi(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            registeredAppId = appId;
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            sentReqs.add(req);
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return wxAppInstalled;
        }

        /**
         * Only keeps the handler and returns false. The real SDK reads the intent and calls the
         * handler itself.
         */
        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            this.handler = handler;
            return false;
        }

        public void deliverReq(BaseReq req) {
            handler.onReq(req);
        }

        public void deliverResp(BaseResp resp) {
            handler.onResp(resp);
        }
    }
}
