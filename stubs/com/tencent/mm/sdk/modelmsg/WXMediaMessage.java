/*
 * Stand-in for the WeChat SDK's shared message (com.tencent.mm.sdk.modelmsg): title, text,
 * thumbnail and the shared object, as ShareAppUtils fills them.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public interface IMediaObject {
    }
}
