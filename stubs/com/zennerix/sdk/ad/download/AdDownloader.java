/*
 * Stand-in for the Bxm ad SDK's advertised-app downloader (com.zennerix.sdk.ad.download.AdDownloader, not served):
 * downloads nothing and reports the failure.
 */
package com.zennerix.sdk.ad.download;

import android.content.Context;

import com.bianxianmao.sdk.model.AdInfo;

public class AdDownloader {
    private BxmDownloadListener listener;

    public void setDownloadListener(BxmDownloadListener listener) {
        this.listener = listener;
    }

    public void download(Context context, AdInfo adInfo) {
        if (listener != null) {
            listener.onDownloadFailure("不支持下载");
        }
    }

    public void cancel() {
    }

    public void release(Context context) {
        listener = null;
    }
}
