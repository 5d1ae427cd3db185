// Stand-in for the WeChat SDK's BaseReq (the real SDK is not served here).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
