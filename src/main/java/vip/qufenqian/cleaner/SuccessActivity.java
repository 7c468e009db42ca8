/*
 * Shows the outcome of a clean or speed-up. start packs the title, result text, two gradient
 * colors and an ad code into the intent and finishes the caller, so Back does not return to the
 * caller. onCreate reads these values back to set the toolbar, the header gradient, the result
 * text and the feed ad. The theme color is the first gradient color.
 */
package vip.qufenqian.cleaner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import module.common.core.helper.AdDisplayHelper;

import vip.qufenqian.cleaner.util.GradientDrawables;
import vip.qufenqian.crayfish.function.base_abstract.BaseActivity;
import vip.qufenqian.netflowlibrary.R;

/**
 * Result page of a clean or speed-up: the title, a header in the given gradient with the result text, and a
 * feed ad below.
 */
public class SuccessActivity extends BaseActivity {
    /**
     * 1 while the page is open.
     */
    public static int runningFlag;

    /**
     * Opens the page in place of the calling screen, which is finished.
     */
    public static void start(Activity from, String title, String resultText, String colorStart, String colorEnd, String feedAdCode) {
        from.startActivity(new Intent(from, SuccessActivity.class)
                .putExtra("title", title)
                .putExtra("result", resultText)
                .putExtra("colors", new String[]{colorStart, colorEnd})
                .putExtra("feedAdCode", feedAdCode));
        from.finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The flag is set before super.onCreate, so it is already 1 while the base class sets up.
        runningFlag = 1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cleaner_activity_success);
        setupToolbar(getIntent().getStringExtra("title"), null, 0, true, R.id.root);
        // Both colors must be color strings such as "#FF0000". Color.parseColor throws
        // IllegalArgumentException for anything else, and a missing extra makes the indexing throw
        // NullPointerException.
        String[] colors = getIntent().getStringArrayExtra("colors");
        findViewById(R.id.header).setBackground(GradientDrawables.createVerticalGradient(
                new int[]{Color.parseColor(colors[0]), Color.parseColor(colors[1])}));
        ((TextView) findViewById(R.id.tv_result)).setText(getIntent().getStringExtra("result"));
        // The ad goes into the ad_container view below the header.
        AdDisplayHelper.showFeedAd(this, getIntent().getStringExtra("feedAdCode"), 0, findViewById(R.id.ad_container));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        runningFlag = 0;
    }

    @Override
    protected int getThemeColor() {
        // Parses the first color again on each call, with the same preconditions as in onCreate.
        return Color.parseColor(getIntent().getStringArrayExtra("colors")[0]);
    }

    @Override
    protected boolean shouldShowBackButton() {
        return true;
    }
}
