package vip.qufenqian.crayfish.entities.common;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * The "no data" row of a multi-type list: the adapters register their empty-state layout under 10011.
 */
public class NoDataModel implements MultiItemEntity {

    @Override
    public int getItemType() {
        return 10011;
    }
}
