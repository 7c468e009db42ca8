package vip.qfq.component;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import vip.qfq.component.navigation.IQfqModule;
import vip.qfq.component.navigation.QfqModuleConfig;

/**
 * The main screen's tabs: the modules of QfqModuleManager and the bottom bar with one labelled button per module.
 * A click reports the tab and selects it: its page is shown and the others hidden. A tab that opens a page
 * (action 1) opens it and the current tab stays.
 */
public class QfqPager {
    private final FragmentActivity activity;
    private final List<IQfqModule> modules;
    private final List<TextView> buttons = new ArrayList<>();

    QfqPager(FragmentActivity activity, LinearLayout bar, List<IQfqModule> modules) {
        this.activity = activity;
        this.modules = modules;
        bar.removeAllViews();
        bar.setVisibility(modules.isEmpty() ? View.GONE : View.VISIBLE);
        for (int i = 0; i < modules.size(); i++) {
            QfqModuleConfig config = modules.get(i).getConfig();
            TextView button = (TextView) LayoutInflater.from(activity).inflate(R.layout.qfq_tab_button, bar, false);
            button.setText(TextUtils.isEmpty(config.getTitle()) ? config.getName() : config.getTitle());
            final int pos = i;
            button.setOnClickListener(v -> {
                modules.get(pos).statistics();
                setCurPage(pos);
            });
            bar.addView(button);
            buttons.add(button);
        }
    }

    public IQfqModule getPage(String name) {
        int pos = getPagePos(name);
        return pos < 0 ? null : modules.get(pos);
    }

    /**
     * -1 when no tab has that name; names match as the module creator matches them, ignoring case.
     */
    public int getPagePos(String name) {
        for (int i = 0; i < modules.size(); i++) {
            if (modules.get(i).getConfig().getName().equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    public void setCurPage(int pos) {
        if (pos < 0 || pos >= modules.size()) {
            return;
        }
        IQfqModule selected = modules.get(pos);
        if (selected.getConfig().getAction() == IQfqModule.ACTION_OPEN_ACTIVITY) {
            selected.onModuleSelected(activity, true, false);
            return;
        }
        for (int i = 0; i < modules.size(); i++) {
            if (i != pos) {
                modules.get(i).onModuleSelected(activity, false, false);
            }
        }
        selected.onModuleSelected(activity, true, false);
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).setSelected(i == pos);
        }
    }
}
