// Stand-in for the WeChat SDK's WXMediaMessage (WeChat itself is not on this machine); written from the app's callers.
package com.tencent.mm.sdk.modelmsg;

/**
 * 分享的消息：标题、描述、缩略图和内容对象
 */
public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /**
     * 消息内容（网页、图片）
     */
    public interface IMediaObject {
    }
}
