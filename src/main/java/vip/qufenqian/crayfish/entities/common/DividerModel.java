package vip.qufenqian.crayfish.entities.common;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A 10dp spacer row of a multi-type list: the adapters register the spacer layout under 10010.
 */
public class DividerModel implements MultiItemEntity {

    @Override
    public int getItemType() {
        return 10010;
    }
}
