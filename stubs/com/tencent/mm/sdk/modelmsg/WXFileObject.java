// Stand-in for the WeChat SDK's WXFileObject (the real SDK is not served here).
package com.tencent.mm.sdk.modelmsg;

public class WXFileObject {
    public String filePath;
}
