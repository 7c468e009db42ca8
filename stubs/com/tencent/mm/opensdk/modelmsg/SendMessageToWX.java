/*
 * Stand-in for the WeChat OpenSDK share request (com.tencent.mm.opensdk.modelmsg.SendMessageToWX, not used here).
 */
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class SendMessageToWX {
    public static class Req extends BaseReq {
        /**
         * Share to a chat.
         */
        public static final int WXSceneSession = 0;
        /**
         * Share to Moments.
         */
        public static final int WXSceneTimeline = 1;
        /**
         * Add to favourites.
         */
        public static final int WXSceneFavorite = 2;

        public WXMediaMessage message;
        public int scene;
    }
}
