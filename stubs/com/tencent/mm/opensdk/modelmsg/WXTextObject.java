/*
 * Stand-in for the WeChat OpenSDK shared text (com.tencent.mm.opensdk.modelmsg.WXTextObject, not used here).
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;

    public WXTextObject() {
    }

    public WXTextObject(String text) {
        this.text = text;
    }
}
