/*
 * Stand-in for HumeSDK (com.bytedance.hume.readapk.HumeSDK, not served), which reads a channel written into the
 * APK's signing block: this build writes none, so there is no channel.
 */
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {
    public static String getChannel(Context context) {
        return null;
    }
}
