/*
 * Stand-in for the WeChat OpenSDK shared web page (com.tencent.mm.opensdk.modelmsg.WXWebpageObject, not used here).
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;

    public WXWebpageObject() {
    }

    public WXWebpageObject(String webpageUrl) {
        this.webpageUrl = webpageUrl;
    }
}
