/*
 * Checks what web pages hear back after they call the "DRQFQ" JavaScript bridge, by reading the
 * shadow WebView's last loaded URL or last evaluated script. The first test takes the netflow
 * tab's fragment from the module list, calls bridge methods directly, and also posts EventBus
 * events, records traffic and sends a connectivity broadcast. The other tests open a web screen by
 * posting a TabSwitchEvent and then read the WebView of the top activity. The app, driver,
 * waitUntil, addSensor, sense and toast come from RewardScreenTest.
 */
package vip.qufenqian.crayfish.function.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Sensor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.CalendarContract;
import android.webkit.WebView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Collections;
import java.util.List;

import kit.base.core.event.OverlayPermissionEvent;
import kit.base.core.event.TabSwitchEvent;
import module.common.core.event.JsBridge;
import vip.qfq.component.navigation.IQfqModule;
import vip.qfq.component.navigation.QfqModuleManager;
import vip.qufenqian.crayfish.constant.BottomTabEnum;
import vip.qufenqian.crayfish.function.RewardScreenTest;
import vip.qufenqian.crayfish.function.qfq.MyQfqWebViewFragment;
import vip.qufenqian.crayfish.util.PrefUtils;

/**
 * The pages' "DRQFQ" bridge on the netflow web tab and on the app's own web screen: usage access,
 * app usage, overlay and traffic feeds, steps to the walk page, calendar reminders.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest extends RewardScreenTest {

    /**
     * Returns Robolectric's shadow of the WebView, which records registered JavaScript interfaces
     * and the last URL loaded and script evaluated.
     */
    private static ShadowWebView page(WebView webView) {
        return shadowOf(webView);
    }

    /**
     * Looks up the WebView by the SDK's layout id, so it only works on a screen whose layout
     * contains that view.
     */
    private static WebView webViewOf(MyQFQWebViewActivity screen) {
        return screen.findViewById(vip.qfq.sdk.R.id.qfq_sdk_web_view);
    }

    @Test
    public void netflowTabAnswersUsageAccessUsageListOverlayAndTrafficTicks() throws Exception {
        // If several modules carry the netflow name, the last match wins; if none does, tab stays
        // null and the next line throws.
        MyQfqWebViewFragment tab = null;
        for (IQfqModule module : QfqModuleManager.getInstance().getModuleList()) {
            if (BottomTabEnum.qfq_web_netflow.name().equals(module.getConfig().getName())) {
                tab = (MyQfqWebViewFragment) module.getFragment();
            }
        }
        WebView webView = tab.getWebView();
        // The bridge is fetched from the interfaces registered under "DRQFQ" and cast, so the test
        // calls it exactly as a page script would.
        JsBridge bridge = (JsBridge) page(webView).getJavascriptInterface("DRQFQ");

        // the usage access screen is the system's: back from it, the page hears the state
        bridge.requestUsagePermission();
        // The answer comes only after the driver settles, and it arrives as a loaded javascript:
        // URL.
        driver.settle();
        assertEquals("javascript:getAppUsagePermission(1)", page(webView).getLastLoadedUrl());

        bridge.queryAppUsage(0, System.currentTimeMillis());
        // The usage list is built off the posting thread, so the test polls until a URL with a
        // JSON array argument appears rather than asserting once.
        waitUntil(() -> page(webView).getLastLoadedUrl().startsWith("javascript:getAppUsageListDataBack(["));

        EventBus.getDefault().post(new OverlayPermissionEvent("canDrawOverlays", true));
        // Asserted straight after posting with no settle, so the page must be told on the posting
        // thread.
        assertEquals("javascript:permissionChange(\"canDrawOverlays\", 1)", page(webView).getLastLoadedUrl());

        kit.base.core.manager.TrafficRecorder.getInstance().record(3000, 1000);
        // Traffic ticks reach the page through evaluated script, not a loaded URL, so this checks
        // the other shadow record; no settle comes before it either.
        assertTrue(page(webView).getLastEvaluatedJavascript().startsWith("javascript:getNetflowInfoByWeb("));

        // the page hears the Wi-Fi that the phone joins, its name as a script string
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("\"50%OFF\\Cafe\"");
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The broadcast only reaches the page after the settle on the next line.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        driver.settle();
        // In Java source "\\\\" is two backslashes in the script, which a JavaScript string reads
        // back as the single backslash of the SSID.
        assertEquals("javascript:getNetworkState(4,\"50%OFF\\\\Cafe\")", page(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void walkPageInTheWebScreenGetsTheStepsOnceActivityRecognitionIsGranted() throws Exception {
        // The step counter sensor has to exist before the walk page opens, or there would be
        // nothing to register for.
        Sensor stepCounter = addSensor(Sensor.TYPE_STEP_COUNTER);
        EventBus.getDefault().post(new TabSwitchEvent(BottomTabEnum.qfq_web_walk));
        driver.settle();
        // The tab switch opens a separate web screen, so the top activity is cast to it.
        MyQFQWebViewActivity screen = (MyQFQWebViewActivity) driver.top();
        assertTrue(page(webViewOf(screen)).getJavascriptInterface("DRQFQ") instanceof JsBridge);
        // The walk page asks for a permission as it opens, and the request must still be pending
        // when the test answers it.
        assertEquals(123, driver.pendingPermission().requestCode);
        driver.answerPermissions(true);

        // Two readings of the cumulative counter give 1034 − 800 = 234, the step count the page
        // expects.
        sense(stepCounter, 800);
        sense(stepCounter, 1034);
        // The day argument is whatever the screen stored under "step_day", so the test reads that
        // preference back instead of building a date itself.
        assertEquals("javascript:setSetpCount(\"" + PrefUtils.get(app, "step_day", "") + "\",234)",
                page(webViewOf(screen)).getLastLoadedUrl());
    }

    @Test
    public void pendingCalendarActionAsksForTheCalendarThenAddsTheReminder() throws Exception {
        EventBus.getDefault().post(new TabSwitchEvent(BottomTabEnum.qfq_web_draw_packet));
        driver.settle();
        MyQFQWebViewActivity screen = (MyQFQWebViewActivity) driver.top();
        JsBridge bridge = (JsBridge) page(webViewOf(screen)).getJavascriptInterface("DRQFQ");
        // One calendar row with _ID 7 is served for the Calendars URI; the inserted event must
        // carry that id as its CALENDAR_ID.
        RoboCursor calendars = new RoboCursor();
        calendars.setColumnNames(Collections.singletonList(CalendarContract.Calendars._ID));
        calendars.setResults(new Object[][]{{7L}});
        shadowOf(screen.getContentResolver()).setCursor(CalendarContract.Calendars.CONTENT_URI, calendars);

        // The action only asks for WRITE_CALENDAR at this point; nothing is inserted until the
        // answer on the next steps.
        bridge.pendingAction("calendar", "{\"title\":\"签到提醒\",\"time\":1767225600000}");
        driver.settle();
        assertEquals(20012, driver.pendingPermission().requestCode);
        assertEquals(Manifest.permission.WRITE_CALENDAR, driver.pendingPermission().requestedPermissions[0]);
        driver.answerPermissions(true);

        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(screen.getContentResolver()).getInsertStatements();
        // Exactly two inserts, in order: the event first, then its reminder.
        assertEquals(2, inserts.size());
        ShadowContentResolver.InsertStatement event = inserts.get(0);
        assertEquals(CalendarContract.Events.CONTENT_URI, event.getUri());
        assertEquals("签到提醒", event.getContentValues().getAsString(CalendarContract.Events.TITLE));
        assertEquals(1767225600000L, (long) event.getContentValues().getAsLong(CalendarContract.Events.DTSTART));
        assertEquals(7L, (long) event.getContentValues().getAsLong(CalendarContract.Events.CALENDAR_ID));
        assertEquals(CalendarContract.Reminders.CONTENT_URI, inserts.get(1).getUri());
        assertEquals("已添加日历提醒", toast());

        // a reminder without its time is refused with a message
        bridge.pendingAction("calendar", "{\"title\":\"签到提醒\"}");
        driver.settle();
        // The second call has no "time" field and makes no insert, only the failure toast.
        assertEquals("添加日历提醒失败", toast());
    }
}
