/*
 * Robolectric tests that drive the app's ad and web-page helpers from one blank Activity, then
 * check what each helper reports back or starts. Callbacks go into plain lists, so each test can
 * assert both the values and how many times they arrived. Started screens are read from the
 * activity's shadow, which hands out each started intent once and in order.
 */
package vip.qufenqian.crayfish.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import com.zennerix.sdk.ad.activity.BxmFullVideoAdActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import module.common.core.helper.AdDisplayHelper;
import module.common.core.listener.AdListener;
import vip.qfq.sdk.ad.activity.QfqWebViewActivity;
import vip.qufenqian.crayfish.entities.common.MyWebConfig;
import vip.qufenqian.networkbao.R;

@RunWith(RobolectricTestRunner.class)
public class AdFlowRulesTest {

    /**
     * JUnit builds a new test instance for every test method, so each test gets its own host
     * activity with an empty started-intent queue.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void fullScreenAdClosedBeforeItsEndReportsFalseOnce() {
        List<Boolean> results = new ArrayList<>();
        AdDialogUtil.showAd(activity, "cleaner_rom_full", results::add);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BxmFullVideoAdActivity.class.getName(), started.getComponent().getClassName());
        BxmFullVideoAdActivity ad = Robolectric.buildActivity(BxmFullVideoAdActivity.class, started).setup().get();
        // Three seconds of fake main-looper time pass before the close tap, so the video is closed
        // while it is still playing. A single false in the list shows that an early close reports
        // no reward, and reports it only once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ad.findViewById(com.bianxianmao.sdk.R.id.bxm_sdk_tv_close_video).performClick();
        assertEquals(Arrays.asList(false), results);
    }

    @Test
    public void closingTheClaimConfirmReportsFalseWithoutPlayingAVideo() {
        List<Boolean> results = new ArrayList<>();
        AdDialogUtil.confirmReward(activity, "walkcount_reward", results::add);
        // Tapping the popup's close icon declines the claim. The looper is then idled so that a
        // result delivered through a posted message still lands before the assertions.
        ShadowDialog.getLatestDialog().findViewById(R.id.popCloseIv).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(false), results);
        // No started intent means that declining never opened a video ad screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pageOpensInTheAppsOwnScreenOnlyWhenTheConfigSaysSo() throws Exception {
        // With setUsedSelfActivity the page opens in the app's own web screen, and the bottom tab
        // name travels as the "bottomTabName" extra.
        WebPageLauncher.open(activity, new MyWebConfig().setUrl("http://127.0.0.1/home/bbyq")
                .setBottomTabName("qfq_web_walk").setUsedSelfActivity());
        Intent own = shadowOf(activity).getNextStartedActivity();
        assertEquals("vip.qufenqian.crayfish.function.browser.MyQFQWebViewActivity", own.getComponent().getClassName());
        assertEquals("qfq_web_walk", own.getStringExtra("bottomTabName"));

        // Without that flag the page goes to the SDK's web view. The URL is its own extra, and the
        // title, status bar colour and refresh flag are packed into one JSON string under the
        // page-config extra.
        WebPageLauncher.open(activity, new MyWebConfig().setTitle("刮刮卡").setUrl("http://127.0.0.1/game/scratchcard")
                .setStatusBarColor("#f76a1a").setHasRefresh(false));
        Intent sdk = shadowOf(activity).getNextStartedActivity();
        assertEquals(QfqWebViewActivity.class.getName(), sdk.getComponent().getClassName());
        assertEquals("http://127.0.0.1/game/scratchcard", sdk.getStringExtra(QfqWebViewActivity.EXTRA_URL));
        JSONObject page = new JSONObject(sdk.getStringExtra(QfqWebViewActivity.EXTRA_PAGE_CONFIG));
        assertEquals("刮刮卡", page.getString("title"));
        assertEquals("#f76a1a", page.getString("statusBarColor"));
        assertEquals(false, page.getBoolean("hasRefresh"));
    }

    @Test
    public void splashAdInAContainerReportsItsShowThenItsClose() {
        FrameLayout container = new FrameLayout(activity);
        List<String> events = new ArrayList<>();
        AdDisplayHelper.showAd(activity, "splash2", container, new AdListener() {
            @Override
            public void onAdShow() {
                events.add("show");
            }

            @Override
            public void onAdClose() {
                events.add("close");
            }
        });
        // The helper adds exactly one view to the container. Tapping it must report show before
        // close and then remove the view, which leaves the container empty.
        assertEquals(1, container.getChildCount());
        container.getChildAt(0).performClick();
        assertEquals(Arrays.asList("show", "close"), events);
        assertEquals(0, container.getChildCount());
    }
}
