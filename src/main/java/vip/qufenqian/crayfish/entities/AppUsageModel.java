package vip.qufenqian.crayfish.entities;

import android.graphics.drawable.Drawable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One app in the traffic ranking (wifi and mobile bytes in the period sortType) or in the software
 * manager (apk size, selected for uninstall).
 */
public class AppUsageModel implements MultiItemEntity {
    public String packageName;
    public String appTitle;
    public Drawable appIcon;
    public long wifi;
    public long mobile;
    public int sortType;
    public long pkgSize;
    public boolean selected;

    public AppUsageModel(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public int getItemType() {
        return 0;
    }
}
