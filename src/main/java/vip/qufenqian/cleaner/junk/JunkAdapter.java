/*
 * Adapts a shared list of JunkItem to ListView rows, binding the icon, label, formatted size and a
 * checkbox. A tick writes straight into the item and then calls the optional outside listener.
 * This keeps the list as the source of selection when rows are recycled.
 */
package vip.qufenqian.cleaner.junk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import vip.qufenqian.cleaner.util.StorageUtils;
import vip.qufenqian.netflowlibrary.R;

/**
 * Rows of the junk list: icon, label, size and a box bound to the item's selection.
 */
class JunkAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The caller's list is kept as is, so changes to it need notifyDataSetChanged.
     */
    private final List<JunkItem> items;
    private CompoundButton.OnCheckedChangeListener listener;

    JunkAdapter(Context context, List<JunkItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Called after a row's tick has been stored in its item.
     */
    void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public JunkItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows carry old content, so every field is rebound below.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.cleaner_item_junk, parent, false);
        JunkItem item = items.get(position);
        ((ImageView) view.findViewById(R.id.iv_icon)).setImageDrawable(item.getIcon());
        ((TextView) view.findViewById(R.id.tv_label)).setText(item.getLabel());
        ((TextView) view.findViewById(R.id.tv_size)).setText(StorageUtils.formatSize(item.getSize()));
        CheckBox box = view.findViewById(R.id.cb_select);
        // The old listener is removed first. Otherwise setChecked would fire the lambda from this
        // row's previous bind and write the state into the item the row showed before.
        box.setOnCheckedChangeListener(null);
        box.setChecked(item.isSelected());
        // The lambda captures this position's item and is replaced on every bind.
        box.setOnCheckedChangeListener((button, isChecked) -> {
            item.setSelected(isChecked);
            if (listener != null) {
                listener.onCheckedChanged(button, isChecked);
            }
        });
        return view;
    }
}
