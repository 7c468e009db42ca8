/*
 * Stand-in for the WeChat OpenSDK share message (com.tencent.mm.opensdk.modelmsg.WXMediaMessage, not used here).
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {
    /**
     * The shared content: a web page (WXWebpageObject) or a text (WXTextObject).
     */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
