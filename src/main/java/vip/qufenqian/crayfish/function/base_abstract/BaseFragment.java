/*
 * Base fragment that lets subclasses build their view in a hook: the framework onCreateView stores
 * the inflater and container, calls the protected onCreateView(Bundle), and returns the root view
 * the hook set, or the default when none was set. findViewById, toolbar setup and swipe refresh
 * all search that root view. Lifecycle callbacks funnel visibility changes into onFragmentVisible
 * for subclasses to override.
 */
package vip.qufenqian.crayfish.function.base_abstract;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.MenuRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import vip.qfq.common.R;
import vip.qufenqian.crayfish.util.ResourceUtil;

public class BaseFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    protected SwipeRefreshLayout swipeRefreshLayout;
    private TextView titleView;
    protected View rootView;
    protected LayoutInflater inflater;
    protected ViewGroup container;

    /**
     * Only valid inside the onCreateView hook: inflater is set just before it runs and cleared in
     * onDestroyView, so a later call throws on the null inflater.
     */
    public void setContentLayout(@LayoutRes int layoutId) {
        setRootView(inflater.inflate(layoutId, container, false));
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public void setToolbarBackground(int color) {
        View v = findViewById(R.id.toolbarRoot);
        if (null != v) {
            // The argument is used as a resource id, not as a colour value.
            v.setBackgroundResource(color);
        }
    }

    /**
     * Returns null before a root view exists or after onDestroyView, as well as when the id is
     * absent.
     */
    public <T extends View> T findViewById(int id) {
        if (rootView != null) {
            return rootView.findViewById(id);
        }
        return null;
    }

    protected void onCreateView(Bundle savedInstanceState) {
    }

    public Context getAppContext() {
        // Falls back to getContext when no activity is attached, which may itself be null then.
        return getActivity() != null ? getActivity().getApplicationContext() : getContext();
    }

    public Toolbar setupToolbar(String title, Toolbar.OnMenuItemClickListener onMenuItemClickListener, @MenuRes int menuRes) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (null != toolbar) {
            if (null != onMenuItemClickListener) {
                toolbar.setOnMenuItemClickListener(onMenuItemClickListener);
            }
            if (menuRes > 0) {
                toolbar.inflateMenu(menuRes);
            }
        }
        titleView = findViewById(R.id.toolbar_title);
        if (null != titleView) {
            titleView.setText(title);
        }

        return toolbar;
    }

    protected void initSwipeRefresh() {
        // The id is looked up by name; a result of 0 or less means the app defines no swipeLayout
        // id and the field stays null.
        swipeRefreshLayout = (ResourceUtil.getViewId(getActivity(), "swipeLayout") > 0)
                ? findViewById(ResourceUtil.getViewId(getActivity(),
                "swipeLayout")) : null;
        if (swipeRefreshLayout != null) {
            // Starts disabled; onRefreshFinished enables it, so pulling works only after the first
            // load finishes.
            swipeRefreshLayout.setEnabled(false);
            swipeRefreshLayout.setColorSchemeResources(
                    android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                    android.R.color.holo_orange_light, android.R.color.holo_red_light);
        }
    }

    protected void onRefreshFinished() {
        // Requires initSwipeRefresh to have found a swipeLayout view; with a null field this
        // throws.
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;
        onCreateView(savedInstanceState);
        if (rootView == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        container = null;
        inflater = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reports visible only when the fragment is both not hidden and currently visible.
        onFragmentVisible(!isHidden() && isVisible());
    }

    @Override
    public void onPause() {
        super.onPause();
        onFragmentVisible(false);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause reporting false, so subclasses see a hide on every pause and the
        // real state on resume.
        onFragmentVisible(isVisible());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void onFragmentVisible(boolean visible) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Needs both the pager hint and isVisible, so offscreen pager pages report false.
        onFragmentVisible(isVisibleToUser && isVisible());
    }


}
