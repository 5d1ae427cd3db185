// Stand-in for the WeChat SDK's WXImageObject (the real SDK is not served here).
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject {
    public String imagePath;

    public void setImagePath(String path) {
        imagePath = path;
    }
}
