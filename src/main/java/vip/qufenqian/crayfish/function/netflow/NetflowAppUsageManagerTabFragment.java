/*
 * One period tab of the traffic ranking, showing a RecyclerView inside a swipe-refresh layout. The
 * period comes from the arguments, and the per-app list loads through AsyncTaskRunner with three
 * steps: show the spinner, fetch the list for sortType, deliver the result. A load starts on
 * creation, on each pull-to-refresh and on each UsagePermissionEvent. The loadTask field is the
 * guard that keeps this to one load at a time. onDestroy unregisters from EventBus and cancels a
 * running load.
 */
package vip.qufenqian.crayfish.function.netflow;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kit.base.core.event.UsagePermissionEvent;
import netflow.core.common.util.UsagePermissionUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vip.qufenqian.crayfish.constant.AppUsageSortConstant;
import vip.qufenqian.crayfish.entities.AppUsageModel;
import vip.qufenqian.crayfish.function.base_abstract.BaseFragment;
import vip.qufenqian.crayfish.util.AsyncLoadTask;
import vip.qufenqian.crayfish.util.AsyncTaskRunner;
import vip.qufenqian.netflowlibrary.R;

public class NetflowAppUsageManagerTabFragment extends BaseFragment {

    private NetflowAppUsageManagerTabFragmentAdapter adapter;
    private AppUsageSortConstant sortType;
    private AsyncLoadTask<List<AppUsageModel>> loadTask;

    public static NetflowAppUsageManagerTabFragment newInstance(final AppUsageSortConstant sortType) {

        Bundle args = new Bundle();

        // The period travels as its int sortValue under "sortType", and onCreateView maps it back
        // with getSortEnum.
        args.putInt("sortType", sortType.sortValue());

        NetflowAppUsageManagerTabFragment fragment = new NetflowAppUsageManagerTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void loadData() {
        // A non-null loadTask means a load is in flight, so a request made in the meantime is
        // dropped, not queued.
        if (loadTask == null) {
            loadTask = AsyncTaskRunner.execute(() -> {
                swipeRefreshLayout.measure(0, 0);
                swipeRefreshLayout.setRefreshing(true);
            }, () -> UsagePermissionUtil.getUsageList(getAppContext(), sortType), data -> {
                // Clearing the field first lets the next refresh or event start a new load.
                loadTask = null;

                // The result only replaces the list when the adapter exists; onRefreshFinished
                // runs either way so the spinner ends.
                if (adapter != null) {
                    adapter.replaceData(data);
                }

                onRefreshFinished();
            });
        }
    }

    @Override
    protected void initSwipeRefresh() {
        super.initSwipeRefresh();

        swipeRefreshLayout.setEnabled(true);
        // A pull made while a load is running is ignored by loadData, and that running load ends
        // the spinner when it finishes.
        swipeRefreshLayout.setOnRefreshListener(() -> loadData());
    }

    @Override
    protected void onCreateView(final Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);

        setContentLayout(R.layout.netflow_swipe_refresh_layout_recyclerview);

        // sortType has to be set before loadData, because the fetch step reads it.
        sortType = AppUsageSortConstant.getSortEnum(getArguments().getInt("sortType"));

        // The adapter starts with null data, and the first load result fills it via replaceData.
        adapter = new NetflowAppUsageManagerTabFragmentAdapter(null);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getAppContext()));
        recyclerView.setAdapter(adapter);

        // This must run before loadData, whose first step uses swipeRefreshLayout.
        initSwipeRefresh();

        loadData();

        // Registration comes after the first load starts, so an event that arrives during that
        // load is dropped by the loadTask guard.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();

        // Any exception thrown while cancelling is swallowed, so it cannot escape onDestroy.
        try {
            if (loadTask != null) {
                loadTask.cancel(true);
            }
            loadTask = null;
        } catch (final Exception ignored) {
        }
    }

    /**
     * Delivery on the main thread is needed because loadData touches the swipe layout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UsagePermissionEvent event) {

        loadData();

    }

}
