/*
 * Multi-type list adapter for the usage detail screen. Each item's type picks both the layout
 * registered in the constructor and the bind method called from convert. The header row binds
 * icon, title and formatted byte counts, and its link opens the system data usage settings. The
 * summary row shows the session count and total time, and each time-line row shows start, end and
 * duration.
 */
package vip.qufenqian.crayfish.function.netflow;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import app.tools.AppUtils;

import vip.qufenqian.crayfish.entities.appusage.AppUsageDetailEventTopModel;
import vip.qufenqian.crayfish.entities.appusage.AppUsageDetailTopModel;
import vip.qufenqian.crayfish.entities.appusage.AppUsageTimeLineModel;
import vip.qufenqian.crayfish.util.PermissionJumpUtil;
import vip.qufenqian.netflowlibrary.R;

/**
 * 流量使用情况adapter
 */
public class NetflowAppUsageDetailActivityAdapter
        extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    /**
     * These values must match the itemType each model reports. A mismatch gives the wrong layout,
     * or a failed cast in convert.
     */
    public static final int TYPE_NO_DATA = 10011; // 暂无数据
    public static final int TYPE_TOP_SECTION = 0; // 头部
    public static final int TYPE_TOP_SECTION_EVENT = 1; // 头部使用次数
    public static final int TYPE_TIME_LINE = 2; // 时间线

    public NetflowAppUsageDetailActivityAdapter(List<MultiItemEntity> data) {
        super(data);
        addItemType(TYPE_TOP_SECTION, R.layout.netflow_layout_app_usage_detail_top);
        addItemType(TYPE_TOP_SECTION_EVENT, R.layout.netflow_layout_app_usage_detail_event_top);
        addItemType(TYPE_TIME_LINE, R.layout.netflow_layout_app_usage_detail_time_line);
        // Type 10010 has a layout but no case in convert, so such rows appear as inflated with
        // nothing bound.
        addItemType(10010, R.layout.netflow_view_horizontal_10dp);
        addItemType(TYPE_NO_DATA, R.layout.newflow_layout_nodata);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        switch (item.getItemType()) {
            case TYPE_TOP_SECTION:
                bindTopSection(helper, (AppUsageDetailTopModel) item);
                break;
            case TYPE_TOP_SECTION_EVENT:
                bindEventTopSection(helper, (AppUsageDetailEventTopModel) item);
                break;
            case TYPE_NO_DATA:
                // The root of the no-data layout must be a TextView for this cast to work.
                TextView textView = (TextView) helper.itemView;
                textView.setText("暂无记录");
                break;
            case TYPE_TIME_LINE:
                bindTimeLineItem(helper, (AppUsageTimeLineModel) item);
                break;
        }
    }

    private void bindTopSection(BaseViewHolder helper, AppUsageDetailTopModel model) {
        helper.setImageDrawable(R.id.imageIv, model.icon);
        helper.setText(R.id.titleTv, model.title);
        helper.setText(R.id.infoTv1, "WiFi: " + AppUtils.formatBytes(model.wifi));
        helper.setText(R.id.infoTv2, "移动数据: " + AppUtils.formatBytes(model.mobile));
        helper.getView(R.id.linkTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    // Android 9 and later use the public settings action; older releases use an
                    // explicit Settings component. Any failure, such as no matching activity,
                    // falls back to PermissionJumpUtil.jumpToSettings, which needs the row's
                    // context to be an Activity.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        intent.setAction("android.settings.DATA_USAGE_SETTINGS");
                    } else {
                        intent.setComponent(new ComponentName(
                                "com.android.settings",
                                "com.android.settings.Settings$DataUsageSummaryActivity"));
                    }

                    v.getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    PermissionJumpUtil.jumpToSettings((Activity) v.getContext());
                }
            }
        });
    }

    private void bindEventTopSection(BaseViewHolder helper, AppUsageDetailEventTopModel model) {
        // %s takes the count as is, e.g. a count of 3 gives "使用3次".
        helper.setText(R.id.titleTv, String.format("使用%s次", model.count));
        helper.setText(R.id.infoTv, model.usageTimeStr);
    }

    private void bindTimeLineItem(BaseViewHolder helper, AppUsageTimeLineModel model) {
        // These strings were formatted in loadUsageDetails: HH:mm:ss start and end times, and the
        // session duration in desc.
        helper.setText(R.id.infoTv1, model.startTime);
        helper.setText(R.id.infoTv2, model.endTime);
        helper.setText(R.id.infoTv3, model.desc);
    }
}
