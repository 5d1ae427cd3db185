// Stand-in for the WeChat SDK's WXAppExtendObject (the real SDK is not served here).
package com.tencent.mm.sdk.modelmsg;

public class WXAppExtendObject {
    public String extInfo;
}
