/*
 * Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent, not used here): keeps the page collection mode;
 * nothing is sent.
 */
package com.umeng.analytics;

public class MobclickAgent {
    public enum PageMode {
        AUTO
    }

    private static PageMode pageMode;

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }
}
