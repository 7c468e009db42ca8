/*
 * Concrete indicator that fills the strip blue, marks the selected tab with a white bottom bar
 * over a transparent background, and uses its own tab layout.
 */
package vip.qufenqian.crayfish.view.indicators;

import android.content.Context;
import android.util.AttributeSet;

import vip.qufenqian.netflowlibrary.R;

/**
 * 全部tab都显示出来且间距一样的indicator
 */
public class WhiteFgWhiteBgIndicator extends DefaultIndicator {
    public WhiteFgWhiteBgIndicator(Context context) {
        super(context);
    }

    @Override
    protected int getBackgroundColor() {
        return R.color.netflow_color_blue_2a89ff;
    }

    @Override
    protected int getCustomViewResId() {
        // Returns the layout resource directly, so the by-name lookup in DefaultIndicator is never
        // used for this class.
        return R.layout.netflow_tab_indicator;
    }

    @Override
    protected int getSelectedBgColor() {
        return R.color.alpha;
    }

    @Override
    protected int getSelectedBottomColor() {
        return R.color.color_white_ffffff;
    }

    public WhiteFgWhiteBgIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WhiteFgWhiteBgIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
