/*
 * Shows a per-app traffic ranking split into four period tabs. It inflates its layout, styles the
 * toolbar and asks for usage-stats access when it is missing. It then fills a ViewPager with four
 * tab fragments (today, yesterday, this week, this month), each paired with the title at the same
 * list index. The indicator is bound to the pager only after the adapter has been set.
 */
package vip.qufenqian.crayfish.function.netflow;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import netflow.core.common.util.UsagePermissionUtil;

import vip.qufenqian.crayfish.adapter.ViewPagerFragmentAdapter;
import vip.qufenqian.crayfish.constant.AppUsageSortConstant;
import vip.qufenqian.crayfish.function.base_abstract.BaseFragment;
import vip.qufenqian.crayfish.view.indicators.WhiteFgWhiteBgIndicator;
import vip.qufenqian.netflowlibrary.R;

public class NetflowAppUsageManagerFragment extends BaseFragment {

    private ViewPager viewPager;
    private WhiteFgWhiteBgIndicator indicator;

    /**
     * The argument bundle stays empty because onCreateView reads no arguments.
     */
    public static NetflowAppUsageManagerFragment newInstance() {

        Bundle args = new Bundle();

        NetflowAppUsageManagerFragment fragment = new NetflowAppUsageManagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onCreateView(final Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);

        setContentLayout(R.layout.netflow_fragment_app_usage_manager);

        setupToolbar("流量使用排行", null, 0);

        setToolbarBackground(R.color.netflow_color_blue_2a89ff);

        viewPager = findViewById(R.id.viewPager);
        indicator = findViewById(R.id.indicator);

        // ask for usage-stats access if it has not been granted yet
        if (!UsagePermissionUtil.hasUsagePermission(getAppContext())) {
            UsagePermissionUtil.requestUsagePermission(getActivity());
        }

        final List<String> titles = new ArrayList<>();
        final List<Fragment> fragments = new ArrayList<>();

        // Title order must match the fragment order below, because the adapter receives both lists
        // and pairs them by index: index 0 "今日" goes with TODAY, index 3 "本月" with MONTH.
        titles.add("今日");titles.add("昨日");titles.add("本周");titles.add("本月");

        fragments.add(NetflowAppUsageManagerTabFragment.newInstance(AppUsageSortConstant.TODAY));
        fragments.add(NetflowAppUsageManagerTabFragment.newInstance(AppUsageSortConstant.YESTERDAY));
        fragments.add(NetflowAppUsageManagerTabFragment.newInstance(AppUsageSortConstant.THIS_WEEK));
        fragments.add(NetflowAppUsageManagerTabFragment.newInstance(AppUsageSortConstant.MONTH));

        viewPager.setAdapter(new ViewPagerFragmentAdapter(getChildFragmentManager(),fragments,titles));
        // The limit equals the tab count (4), so once the pages are created none of them is torn
        // down when the user swipes between tabs.
        viewPager.setOffscreenPageLimit(fragments.size());

        indicator.setCustomView(false);

        indicator.setViewPager(viewPager);

    }

}
