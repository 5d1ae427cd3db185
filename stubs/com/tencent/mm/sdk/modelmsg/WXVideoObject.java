// Stand-in for the WeChat SDK's WXVideoObject (the real SDK is not served here).
package com.tencent.mm.sdk.modelmsg;

public class WXVideoObject {
    public String videoUrl;
}
