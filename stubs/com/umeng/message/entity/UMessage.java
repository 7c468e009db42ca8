/*
 * Stand-in for Umeng push's message (com.umeng.message.entity.UMessage, not used here): the fields the app's
 * push handlers read.
 */
package com.umeng.message.entity;

import java.util.Map;

public class UMessage {
    public String custom;
    /**
     * What a tap does: "go_custom" hands the message to dealWithCustomAction, else openActivity.
     */
    public String after_open;
    public String activity;
    public Map<String, String> extra;
    public String expand_image;
    public String bar_image;
    public String title;
    public String text;
    public String img;
    public String largeIcon;
    public String icon;
    public String ticker;

    /**
     * The large icon is the image at the "img" URL rather than a local resource.
     */
    public boolean isLargeIconFromInternet() {
        return img != null && img.startsWith("http");
    }
}
