/*
 * Hosts a private LinearLayout TabStrip inside a HorizontalScrollView. setViewPager builds one tab
 * per adapter page, and a tab click sets the pager's page. A page-change listener calls select().
 * select marks every tab's selected state and background and stores the index for TabStrip's bar.
 * It then scrolls the chosen tab into view. distributeEvenly and the custom tab view are read only
 * while setViewPager builds the tabs, so they must be set before it.
 */
package vip.qufenqian.crayfish.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import vip.qufenqian.crayfish.util.DensityUtil;

/**
 * A tab strip over a ViewPager: one tab per page title; a tap selects the page, and the page's tab is
 * marked with the selected background and a bar along its bottom.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private final TabStrip tabStrip;
    /**
     * When true, each tab gets width 0 and weight 1, so all tabs share the strip's width equally.
     */
    private boolean distributeEvenly;
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    /**
     * Starts at 0, which is transparent until setSelectedIndicatorColors runs.
     */
    private int selectedBgColor;
    private ViewPager viewPager;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // fillViewport stretches the strip to the full width when the tabs are narrower, which the
        // even distribution needs.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setCustomTabView(int layoutResId, int textViewId) {
        this.tabViewLayoutId = layoutResId;
        this.tabViewTextViewId = textViewId;
    }

    public void setSelectedIndicatorColors(int bottomColor, int bgColor) {
        // The bar colour lives on the strip's Paint and shows on the next draw. The background
        // colour takes effect only on the next select().
        tabStrip.paint.setColor(bottomColor);
        this.selectedBgColor = bgColor;
        tabStrip.invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        tabStrip.removeAllViews();
        if (viewPager == null || viewPager.getAdapter() == null) return;
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView;
            TextView titleView;
            // A custom layout is used when its id is positive. titleView is null when
            // tabViewTextViewId is not in that layout, and the tab then gets no title.
            if (tabViewLayoutId > 0) {
                tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
                titleView = tabView.findViewById(tabViewTextViewId);
            } else {
                // The default tab is a plain TextView that serves as both the tab and its title.
                tabView = titleView = new TextView(getContext());
            }
            if (titleView != null) titleView.setText(adapter.getPageTitle(i));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    distributeEvenly ? 0 : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, distributeEvenly ? 1 : 0);
            final int position = i;
            // `position` is a per-iteration copy for the lambda.
            tabView.setOnClickListener(v -> viewPager.setCurrentItem(position));
            tabStrip.addView(tabView, lp);
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // Applies the initial highlight for the pager's current page.
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tab = tabStrip.getChildAt(i);
            tab.setSelected(i == position);
            // 0 clears the other tabs to transparent.
            tab.setBackgroundColor(i == position ? selectedBgColor : 0);
        }
        tabStrip.selected = position;
        tabStrip.invalidate();
        View tab = tabStrip.getChildAt(position);
        // Scrolls so the selected tab's left edge meets the viewport's left, as far as the scroll
        // range allows. An index without a tab skips the scroll.
        if (tab != null) smoothScrollTo(tab.getLeft(), 0);
    }

    private static class TabStrip extends LinearLayout {
        final Paint paint = new Paint();
        /**
         * Uses the system display metrics, so it does not depend on the context passed in.
         */
        final int barHeight = DensityUtil.dp2px(3);
        int selected;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout without a background skips onDraw by default. This enables it so the
            // bar gets drawn.
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(selected);
            // The bar spans the selected tab from its left to its right edge along the strip's
            // bottom, barHeight pixels tall.
            if (tab != null) canvas.drawRect(tab.getLeft(), getHeight() - barHeight, tab.getRight(), getHeight(), paint);
        }
    }
}
