/*
 * Receives the full current run log text each time BxmLog changes it.
 */
package com.zennerix.sdk.ad.util;

import androidx.annotation.Keep;

@Keep
public interface LogListener {
    void updateLog(String log);
}
