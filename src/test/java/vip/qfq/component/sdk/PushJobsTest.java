/*
 * Follows a push message through the running app. It seeds a two-tab template, reaches the main
 * screen and checks the push registration log. It then delivers a message by broadcast, opens the
 * resulting notification and checks the tab it selects. AppDriver owns the screens and tearDown
 * destroys them.
 */
package vip.qfq.component.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.umeng.message.entity.UMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import vip.qfq.component.navigation.IQfqModule;
import vip.qfq.component.navigation.QfqModuleManager;
import vip.qfq.component.util.QfqPreferencesUtil;
import vip.qufenqian.crayfish.AppDriver;
import vip.qufenqian.crayfish.function.MainActivity;
import vip.qufenqian.networkbao.R;

/**
 * Push from the app's start: registration at SDK init, a message delivered as a notification, a tap to the tab it
 * names.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        driver.destroyAll();
    }

    @Test
    public void pushIsRegisteredAndAMessageShowsOnTheCommonChannelAndItsTapSwitchesToTheNamedTab() throws Exception {
        // The stored template gives two tabs, with index 0 shown first; the message later names
        // qfq_web_walk, the tab at index 1.
        QfqPreferencesUtil.putString(app, "QFQ_TEMPLATE", "{\"bottomNavigationList\":{\"defaultIndex\":0,\"list\":["
                + "{\"name\":\"qfq_web_netflow\",\"title\":\"流量赚钱\",\"url\":\"home/netflow\"},"
                + "{\"name\":\"qfq_web_walk\",\"title\":\"步数赚钱\",\"url\":\"home/bbyq\"}]}}");
        MainActivity main = driver.reachMainScreen();
        // Registration at SDK start is proven by its log line under the QfqManager tag, ending in
        // a token of word characters.
        assertTrue(ShadowLog.getLogsForTag("QfqManager").stream().anyMatch(l -> l.msg.matches("友盟推送注册成功:\\w+")));

        // the push channel delivers a message to the running app
        app.sendBroadcast(new Intent("com.umeng.message.RECEIVE").setPackage(app.getPackageName()).putExtra("message",
                "{\"title\":\"流量提醒\",\"text\":\"本月流量已用80%\",\"after_open\":\"go_activity\",\"activity\":\""
                        + MainActivity.class.getName() + "\",\"extra\":{\"d\":\"{\\\"action\\\":\\\"qfq_web_walk\\\"}\"}}"));
        driver.settle();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification shown = null;
        // Keeps the notification whose title matches the message. If none matches, shown stays
        // null and the channel check fails the test.
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if ("流量提醒".equals(n.extras.getString(Notification.EXTRA_TITLE))) shown = n;
        }
        // The channel the notification names must exist on the manager.
        assertNotNull(manager.getNotificationChannel(shown.getChannelId()));
        // contentView is a RemoteViews; applying it into a FrameLayout inflates real views whose
        // text can be read.
        View view = shown.contentView.apply(app, new FrameLayout(app));
        assertEquals("本月流量已用80%", ((TextView) view.findViewById(R.id.notification_text)).getText().toString());
        UMessage msg = new UMessage();
        msg.bar_image = "https://example.com/bar.png";
        // A message with a bar image gets the single-image layout instead; the handler is called
        // directly for this check.
        assertEquals(R.layout.qfq_notification_single_image, new UmengPushHandler().getNotification(app, msg).contentView.getLayoutId());

        // Sending the content intent acts as the user's tap; the message's extra d carries the
        // action that names the walk tab.
        shown.contentIntent.send();
        driver.settle();

        List<IQfqModule> tabs = QfqModuleManager.getInstance().getModuleList();
        assertEquals("qfq_web_walk", tabs.get(1).getConfig().getName());
        assertTrue(tabs.get(1).isShowing());
        // The second tab is the walk module, it is showing, and its tab bar entry is selected.
        assertTrue(((ViewGroup) main.findViewById(R.id.qfq_tab_bar)).getChildAt(1).isSelected());
    }
}
