package vip.qufenqian.crayfish.function;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import config.UrlConfig;
import core.app.common.manager.StepHelper;
import vip.qfq.component.navigation.IQfqModule;
import vip.qfq.component.navigation.QfqModuleConfig;
import vip.qfq.component.navigation.QfqModuleManager;
import vip.qfq.component.splash.QfqSplashManager;
import vip.qfq.component.util.QfqPreferencesUtil;
import vip.qfq.component.util.QfqStringUtil;
import vip.qufenqian.crayfish.AppDriver;
import vip.qufenqian.crayfish.util.PrefUtils;
import vip.qufenqian.networkbao.R;
import vip.qufenqian.server.AppServer;

/**
 * Base of the reward screens' tests: the app server replacement running in-process, the app started
 * from its launcher to the main screen in money mode, and a tab shown there as the tab bar shows it.
 */
public abstract class RewardScreenTest {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected AppDriver driver;
    protected MainActivity main;
    protected String base;

    @Before
    public void startApp() throws Exception {
        Field callbacks = QfqSplashManager.class.getDeclaredField("callbackList");
        callbacks.setAccessible(true);
        ((List<?>) callbacks.get(QfqSplashManager.getInstance())).clear();
        Field template = QfqModuleManager.class.getDeclaredField("template");
        template.setAccessible(true);
        template.set(QfqModuleManager.getInstance(), null);
        base = "http://127.0.0.1:" + AppServer.start(0) + "/";
        UrlConfig.setBaseUrl(base);
        QfqPreferencesUtil.putBoolean(app, "HAS_SHOW_PRIVACY", true);
        // the accelerate tab's first-use guides (shown over the default tab) were seen before
        PrefUtils.putInt(app, "netflow_show_guide_acceleration", 1);
        PrefUtils.putInt(app, "netflow_show_guide_cleaner", 1);
        PrefUtils.putInt(app, "netflow_show_guide_redpacket", 1);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        driver = new AppDriver();
        driver.launch();
        driver.advance(3500);
        main = (MainActivity) driver.top();
    }

    @After
    public void stopApp() {
        driver.destroyAll();
        AppServer.stop();
    }

    /**
     * Shows the tab of the module as the tab bar does when it is tapped, and waits for its page.
     */
    protected <T extends Fragment> T openTab(IQfqModule module, String name) throws Exception {
        module.init(main, QfqStringUtil.fromJson("{\"name\":\"" + name + "\"}", QfqModuleConfig.class));
        for (IQfqModule other : QfqModuleManager.getInstance().getModuleList()) {
            other.onModuleSelected(main, false, false);
        }
        module.onModuleSelected(main, true, false);
        driver.settle();
        @SuppressWarnings("unchecked")
        T page = (T) module.getFragment();
        return page;
    }

    /**
     * A sensor of the type on this test's phone. The step counter is a process-wide singleton that
     * is told to start again on it.
     */
    protected Sensor addSensor(int type) throws Exception {
        Field started = StepHelper.class.getDeclaredField("started");
        started.setAccessible(true);
        started.set(StepHelper.getInstance(), false);
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);
        return sensor;
    }

    protected void sense(Sensor sensor, float... values) throws Exception {
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(System.nanoTime()).build());
        driver.settle();
    }

    /**
     * Lets the server's replies arrive until the condition holds.
     */
    protected void waitUntil(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            driver.settle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The page's pull-to-refresh, as a pull down calls it.
     */
    protected void pullToRefresh(View page) throws Exception {
        SwipeRefreshLayout swipe = page.findViewById(R.id.swipeLayout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    protected Dialog dialog() {
        List<Dialog> shown = driver.dialogs();
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    protected String popupReward() {
        Dialog d = dialog();
        return d == null ? null : ((TextView) d.findViewById(R.id.popRewardTv)).getText().toString();
    }

    /**
     * Taps the popup's top button, plays its reward video to the end and closes it.
     */
    protected void topButtonAndWatchTheVideo() throws Exception {
        driver.click(dialog().findViewById(R.id.popTopBtn));
        android.app.Activity video = driver.top();
        driver.advance(15000);
        driver.click(video.findViewById(com.bianxianmao.sdk.R.id.bxm_sdk_iv_clsoe));
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
