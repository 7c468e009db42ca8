/*
 * Binds AppUsageModel rows to one list-item layout and opens the detail screen on tap. Each row
 * shows the icon, the title and the wifi plus mobile bytes as one formatted total. A tap passes
 * the wifi and mobile counts separately, together with the period.
 */
package vip.qufenqian.crayfish.function.netflow;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import netflow.core.common.format.TrafficFormatter;

import vip.qufenqian.crayfish.entities.AppUsageModel;
import vip.qufenqian.netflowlibrary.R;

public class NetflowAppUsageManagerTabFragmentAdapter extends BaseMultiItemQuickAdapter<AppUsageModel, BaseViewHolder> {

    public NetflowAppUsageManagerTabFragmentAdapter(final List<AppUsageModel> data) {
        super(data);

        // This is the only layout registered, so the list's items are expected to report item type
        // 0.
        addItemType(0, R.layout.netflow_layout_app_usage_listitem);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final AppUsageModel item) {
        ((ImageView) helper.getView(R.id.imageIv)).setImageDrawable(item.appIcon);
        helper.setText(R.id.infoTv, item.appTitle);

        // Both counters are summed before formatting; for example, wifi 1048576 plus mobile 524288
        // is formatted as 1572864 bytes.
        helper.setText(R.id.descTv, TrafficFormatter.formatBytes(item.wifi + item.mobile));

        // The listener is set again on every bind because rows are recycled, and the new one
        // replaces the old. A tap therefore always opens the item currently bound.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetflowAppUsageDetailActivity.start(
                        v.getContext(),
                        item.packageName,
                        item.wifi,
                        item.mobile,
                        item.sortType
                );
            }
        });
    }

}
