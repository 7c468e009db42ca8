/*
 * Reaches the app's background screens the way the system does, through broadcasts, alarms,
 * notifications and bridge calls, and then checks what each screen shows and where its buttons
 * lead. The shared driver brings the app to its main screen and is torn down after each test,
 * together with the unlock prompt's static source. The lost-protection test changes system
 * settings between visits and uses the driver's leave-and-return so that the screen reads them
 * again when it comes back.
 */
package vip.qufenqian.crayfish.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import module.common.core.event.JsBridge;
import vip.qfq.component.splash.QfqSplashActivity;
import vip.qufenqian.crayfish.AppDriver;
import vip.qufenqian.crayfish.function.MainActivity;
import vip.qufenqian.crayfish.function.permission.AppUsagePermissionGuideActivity;
import vip.qufenqian.crayfish.function.phone.PhoneLostProtectionActivity;
import vip.qufenqian.crayfish.function.splash.SplashActivity;
import vip.qufenqian.networkbao.R;

/**
 * The background parts' screens as the system reaches them from the app's start: the unlock prompt, the timed
 * notification to the lost-protection screen, the usage-access guide, the battery log, the background splash.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        driver.destroyAll();
        // A static field, so a value left by one test would still be set in the next.
        UnlockNotifyActivity.unlockSource = null;
    }

    @Test
    public void unlockInTheBackgroundPromptsAndItsButtonOpensTheAppsSplash() throws Exception {
        driver.reachMainScreen();
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        // A cached importance marks the app's process as being in the background, which is the
        // state in which an unlock shows the prompt.
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));

        // The unlock broadcast that starts the prompt screen.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        driver.settle();
        UnlockNotifyActivity prompt = (UnlockNotifyActivity) driver.top();
        driver.click(prompt.findViewById(R.id.unlockOpenBtn));

        // the main screen, back in front, opens its splash under the prompt's name
        assertTrue(prompt.isFinishing());
        boolean splashShown = false;
        for (Activity activity : driver.activities()) {
            // Passes when any live activity is the splash opened with the code that marks an
            // unlock as its source.
            splashShown |= activity instanceof QfqSplashActivity && "unlock_screen".equals(activity.getIntent().getStringExtra("code"));
        }
        assertTrue(splashShown);
    }

    @Test
    public void timedNotificationOpensTheLostProtectionScreenWhichFollowsTheSettings() throws Exception {
        driver.reachMainScreen();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // Reaching the main screen schedules a repeating alarm every half day; firing its
        // operation by hand stands in for the time passing.
        assertEquals(AlarmManager.INTERVAL_HALF_DAY, alarm.getIntervalMs());
        alarm.operation.send();
        driver.settle();

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1003);
        assertEquals("3项保护待开启，点击修复", notification.extras.getString(Notification.EXTRA_TEXT));
        notification.contentIntent.send();
        driver.settle();
        PhoneLostProtectionActivity screen = (PhoneLostProtectionActivity) driver.top();
        // Three protection items start out pending, and both the notification and the screen title
        // show that count.
        assertEquals("3项 待开启", text(screen, R.id.titleTv));

        ShadowSettings.setCanDrawOverlays(true);
        // The screen counts its items again when it comes back in front, so the count falls to 2
        // after the overlay permission is granted.
        driver.leaveAndReturn();

        assertEquals("2项 待开启", text(screen, R.id.titleTv));
        ViewGroup items = screen.findViewById(R.id.contentPnl);
        // The first item, the wallpaper, is still pending, while the fifth shows as fixed after
        // the overlay grant.
        assertEquals("待修复", ((TextView) items.getChildAt(0).findViewById(R.id.moreTv)).getText().toString());
        assertEquals("已修复", ((TextView) items.getChildAt(4).findViewById(R.id.moreTv)).getText().toString());

        // the wallpaper item opens the system's setting of the app's live wallpaper, where the user sets it
        driver.takeNotes();
        driver.click(items.getChildAt(0));
        assertTrue(driver.takeNotes().toString().contains(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER));
        // The grant is needed before setWallpaperComponent can be called, and setting the app's
        // live wallpaper service is what marks the first item fixed.
        shadowOf(app).grantPermissions(Manifest.permission.SET_WALLPAPER_COMPONENT);
        WallpaperManager.getInstance(app).setWallpaperComponent(new ComponentName(app, "vip.qfq.sdk.ad.wallpaper.QfqLiveWallpaperService"));
        driver.leaveAndReturn();

        assertEquals("1项 待开启", text(screen, R.id.titleTv));
        assertEquals("已修复", ((TextView) items.getChildAt(0).findViewById(R.id.moreTv)).getText().toString());
    }

    @Test
    public void usageAccessRequestShowsTheGuideOverTheSettings() throws Exception {
        MainActivity main = driver.reachMainScreen();
        new JsBridge(main).requestUsagePermission();
        driver.settle();

        AppUsagePermissionGuideActivity guide = (AppUsagePermissionGuideActivity) driver.top();
        // The guide's first step names the app by its label from resources.
        assertEquals("1. 请找到【" + app.getString(R.string.app_name) + "】，点击进入", text(guide, R.id.titleTv));
        driver.click(guide.findViewById(R.id.contentPnl));

        // Tapping the guide closes it and leaves the main screen in front.
        assertTrue(driver.top() == main);
    }

    @Test
    public void batteryChangeIsLoggedWithTheTemperatureInDegrees() {
        // The battery temperature extra is in tenths of a degree, so 305 is logged as 30.5; no
        // voltage extra is sent, so 0mV is logged.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("temperature", 305));
        ShadowLooper.idleMainLooper();

        // Only the newest entry under the tag is read, the one this broadcast produced.
        String log = ShadowLog.getLogsForTag("iws").get(ShadowLog.getLogsForTag("iws").size() - 1).msg;
        assertTrue(log, log.startsWith("电量:80% 电压:0mV 温度:30.5℃"));
    }

    @Test
    public void backgroundSplashShowsItsAdAndClosesAfterFiveSeconds() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        // The container holds one child, the ad, and the status text stays hidden.
        assertEquals(1, ((ViewGroup) splash.findViewById(R.id.splash_container)).getChildCount());
        assertEquals(View.GONE, splash.findViewById(R.id.statusTv).getVisibility());

        // After five simulated seconds the splash finishes itself.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        assertTrue(splash.isFinishing());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
