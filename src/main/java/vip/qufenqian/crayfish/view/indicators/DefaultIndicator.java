/*
 * Abstract tab strip built on SlidingTabLayout, with tabs spread evenly and colours taken from
 * subclasses. Every constructor runs initAttributes after the superclass, which applies the
 * background and selected colours. Subclasses return colour resource ids, which are resolved here.
 * setCustomView chooses between a named tab layout and plain text tabs.
 */
package vip.qufenqian.crayfish.view.indicators;

import android.content.Context;
import android.util.AttributeSet;

import vip.qufenqian.crayfish.util.ResourceUtil;
import vip.qufenqian.crayfish.view.SlidingTabLayout;

public abstract class DefaultIndicator extends SlidingTabLayout {

    public DefaultIndicator(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    protected void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        this.setDistributeEvenly(true);
        this.setBackgroundColor(context.getResources().getColor(getBackgroundColor()));
        setSelectedColor(context);
    }

    protected int getCustomViewResId() {
        // The layout is found by name, falling back to "custom_tab_indicator" when the first
        // lookup gives no positive id.
        int id = ResourceUtil.getLayoutId(getContext(), "default_tab_indicator");
        if (id <= 0) {
            id = ResourceUtil.getLayoutId(getContext(), "custom_tab_indicator");
        }
        return id;
    }

    public void setCustomView(boolean enable) {
        // android.R.id.text1 must be present in the chosen layout as the tab's title view. With
        // false no layout is set, and each tab is a plain text view.
        this.setCustomTabView(enable ? getCustomViewResId() : 0, android.R.id.text1);
    }

    protected abstract int getBackgroundColor();

    /**
     * The first argument colours the selected tab's bottom bar and the second its background.
     */
    protected void setSelectedColor(Context context) {
        this.setSelectedIndicatorColors(context.getResources().getColor(getSelectedBottomColor()),
                context.getResources().getColor(getSelectedBgColor()));
    }

    protected abstract int getSelectedBottomColor();

    protected abstract int getSelectedBgColor();

    @Override
    public void setSelectedIndicatorColors(int bottomColor, int bgColor) {
        super.setSelectedIndicatorColors(bottomColor, bgColor);
    }

    public DefaultIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public DefaultIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, null, defStyle);
    }
}
