/*
 * Stand-in for the WeChat OpenSDK API (com.tencent.mm.opensdk.openapi.IWXAPI, not used here).
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean isWXAppInstalled();

    /**
     * @return whether the request was handed to WeChat
     */
    boolean sendReq(BaseReq req);
}
