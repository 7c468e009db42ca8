/*
 * Stand-in for the Bxm ad SDK's app download listener (com.zennerix.sdk.ad.download.BxmDownloadListener, not served).
 */
package com.zennerix.sdk.ad.download;

import java.io.File;

public interface BxmDownloadListener {
    void onDownloadStart();

    void onDownloadFailure(String reason);

    void onDownloadFinish(File file);

    void onDownloadProgress(long totalSize, long downloadSize);
}
