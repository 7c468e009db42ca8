package vip.qufenqian.crayfish.entities.appusage;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One session of the usage detail: start and end time and its duration as text.
 */
public class AppUsageTimeLineModel implements MultiItemEntity {
    private final int itemType;
    public String startTime;
    public String endTime;
    public String desc;

    public AppUsageTimeLineModel(int itemType, String startTime, String endTime, String desc) {
        this.itemType = itemType;
        this.startTime = startTime;
        this.endTime = endTime;
        this.desc = desc;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
