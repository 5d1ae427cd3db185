// Stand-in for the WeChat SDK's WXTextObject (the real SDK is not served here).
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject {
    public String text;
}
