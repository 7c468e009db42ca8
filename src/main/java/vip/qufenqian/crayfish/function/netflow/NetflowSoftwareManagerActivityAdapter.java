package vip.qufenqian.crayfish.function.netflow;

import android.view.View;
import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import app.tools.AppUtils;

import vip.qufenqian.crayfish.entities.AppUsageModel;
import vip.qufenqian.netflowlibrary.R;

/**
 * Binds AppUsageModel rows, each showing icon, title, formatted size and a checkbox. Selection
 * lives in each model's selected flag, not in the views, so getSelectedPackages and
 * getSelectedCount rescan the data. Tapping a row flips that flag, syncs the checkbox and then
 * calls the optional listener.
 */
public class NetflowSoftwareManagerActivityAdapter extends BaseMultiItemQuickAdapter<AppUsageModel, BaseViewHolder> {

    private View.OnClickListener itemClickListener;

    public NetflowSoftwareManagerActivityAdapter(List<AppUsageModel> data) {
        super(data);
        // The only row type, 0, uses the software manager item layout.
        addItemType(0, R.layout.netflow_layout_software_manager_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, AppUsageModel item) {
        helper.setImageDrawable(R.id.imageIv, item.appIcon)
                .setText(R.id.infoTv, item.appTitle)
                .setText(R.id.descTv, AppUtils.formatBytes(item.pkgSize))
                .setChecked(R.id.cbx, item.selected);
        helper.itemView.setOnClickListener((view) -> {
            // The whole row toggles the model, so the flag and the checkbox stay in step even
            // though the checkbox itself is not what was tapped.
            item.selected = !item.selected;
            ((CheckBox)helper.getView(R.id.cbx)).setOnCheckedChangeListener(null);
            ((CheckBox)helper.getView(R.id.cbx)).setChecked(item.selected);

            if (itemClickListener != null) {
                // Runs after the flag changes, so a listener that counts the selection sees the
                // new state.
                itemClickListener.onClick(view);
            }
        });
    }

    public int getSelectedCount() {
        // Builds the full package list just to take its size, so each call is linear in the row
        // count.
        return this.getSelectedPackages().size();
    }

    public ArrayList<String> getSelectedPackages() {
        // Returns an empty list when there is no data.
        ArrayList<String> list = new ArrayList<>();
        if (this.mData != null) {
            for (AppUsageModel n : mData) {
                if (n.selected) {
                    list.add(n.packageName);
                }
            }
        }
        return list;
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void removePackage(String pkg) {
        // Removes only the first row with a matching package. An unknown package leaves the data
        // unchanged.
        for (int i = 0; i < mData.size(); i++) {
            if (pkg.equals(mData.get(i).packageName)) {
                remove(i);
                break;
            }
        }
    }

}
