package vip.qufenqian.crayfish.entities.appusage;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * The summary row of the usage detail: how many sessions and their total time as text.
 */
public class AppUsageDetailEventTopModel implements MultiItemEntity {
    private final int itemType;
    public int count;
    public String usageTimeStr;

    public AppUsageDetailEventTopModel(int itemType, int count, String usageTimeStr) {
        this.itemType = itemType;
        this.count = count;
        this.usageTimeStr = usageTimeStr;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
