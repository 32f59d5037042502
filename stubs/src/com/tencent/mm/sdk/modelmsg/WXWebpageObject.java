// Stand-in for the WeChat SDK's WXWebpageObject (WeChat itself is not on this machine); written from the app's callers.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
