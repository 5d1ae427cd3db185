// Stand-in for the WeChat SDK's WXWebpageObject (the real SDK is not served here).
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
    public String webpageUrl;
}
