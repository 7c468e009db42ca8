package vip.qufenqian.cleaner.bean;

import android.graphics.drawable.Drawable;

/**
 * An app's name and icon: the icon as a Drawable while the app is installed, else the path of its saved copy.
 */
public class SimpleAppInfo {
    private final String appName;
    private final Drawable icon;
    private final String iconPath;

    public SimpleAppInfo(String appName, Drawable icon, String iconPath) {
        this.appName = appName;
        this.icon = icon;
        this.iconPath = iconPath;
    }

    public String getAppName() {
        return appName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getIconPath() {
        return iconPath;
    }
}
