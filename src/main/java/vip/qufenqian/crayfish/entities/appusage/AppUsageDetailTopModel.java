/*
 * Carries the header row of an app's usage detail list: the app's icon, title and package with its
 * Wi-Fi and mobile byte counts, for the detail adapter.
 */
package vip.qufenqian.crayfish.entities.appusage;

import android.graphics.drawable.Drawable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * The top row of the usage detail: the app and its Wi-Fi and mobile bytes.
 */
public class AppUsageDetailTopModel implements MultiItemEntity {
    /**
     * Set once at construction; the multi-type adapter picks this row's layout by it.
     */
    private final int itemType;
    public Drawable icon;
    public String title;
    public String packageName;
    public long wifi;
    public long mobile;

    public AppUsageDetailTopModel(int itemType, Drawable icon, String title, String packageName, long wifi, long mobile) {
        this.itemType = itemType;
        this.icon = icon;
        this.title = title;
        this.packageName = packageName;
        this.wifi = wifi;
        this.mobile = mobile;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
