/*
 * Binds a list of mixed entries for a free Wi-Fi screen to two layouts by item type. Type 0 shows
 * one network row. Types 1, 2, 3 and 10011 share a message layout whose title tells the user about
 * a missing permission, disabled Wi-Fi, disabled location, or no networks found. The layouts are
 * registered in the constructor, and convert then fills each row according to the same type codes.
 */
package vip.qufenqian.crayfish.wifi.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import vip.qufenqian.crayfish.entities.netflow.WifiInfoModel;
import vip.qufenqian.netflowlibrary.R;

/**
 * @Description: Wifi列表适配器
 */

public class FreeWifiActivityAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    public FreeWifiActivityAdapter(List<MultiItemEntity> data) {
        super(data);
        // Type 0 is the only type that uses the network-row layout. Every other registered type
        // maps to the single error layout.
        addItemType(0, R.layout.wifi_layout_free_wifi_item);
        addItemType(10011, R.layout.wifi_layout_free_wifi_item_error);
        addItemType(1, R.layout.wifi_layout_free_wifi_item_error);
        addItemType(2, R.layout.wifi_layout_free_wifi_item_error);
        addItemType(3, R.layout.wifi_layout_free_wifi_item_error);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return super.onCreateDefViewHolder(parent, viewType);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        switch (item.getItemType()) {
            case 0:
                // Items of type 0 must be WifiInfoModel instances, otherwise this cast throws
                // ClassCastException.
                WifiInfoModel model = (WifiInfoModel) item;
                TextView nameTv = helper.itemView.findViewById(R.id.nameTv);
                nameTv.setText(model.SSID);
                // INVISIBLE rather than GONE keeps the status slot's space, so names line up
                // whether or not the network is connected.
                helper.itemView.findViewById(R.id.statusTv).setVisibility(
                        model.isConnected ? View.VISIBLE : View.INVISIBLE
                );
                break;
            case 1: {
                View v = helper.itemView;
                // The error layout's root may itself be the TextView. If it is not, the title is
                // looked up by id.
                TextView titleTv = v instanceof TextView ? (TextView) v : v.findViewById(R.id.titleTv);
                // Type 1: no permission.
                titleTv.setText("没有权限");
                break;
            }
            case 3: {
                View v = helper.itemView;
                TextView titleTv = v instanceof TextView ? (TextView) v : v.findViewById(R.id.titleTv);
                // Type 3: asks the user to turn on Wi-Fi.
                titleTv.setText("请打开WiFi");
                break;
            }
            case 2: {
                View v = helper.itemView;
                TextView titleTv = v instanceof TextView ? (TextView) v : v.findViewById(R.id.titleTv);
                // Type 2: asks the user to turn on location.
                titleTv.setText("请打开定位");
                break;
            }
            case 10011: {
                View v = helper.itemView;
                TextView titleTv = v instanceof TextView ? (TextView) v : v.findViewById(R.id.titleTv);
                // Type 10011: no Wi-Fi networks are available.
                titleTv.setText("暂无可用WiFi");
                break;
            }
            // Any other type leaves the row as inflated, without setting text.
            default:
                break;
        }
    }
}
