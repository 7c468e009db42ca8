package vip.qufenqian.crayfish.function;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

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
import vip.qufenqian.crayfish.AppDriver;
import vip.qufenqian.networkbao.R;
import vip.qufenqian.server.AppServer;

/**
 * Base of the reward screens' tests: the app server replacement running in-process, the app started
 * from its launcher to the main screen in money mode (a new user: the welcome reward's 100 coins taken,
 * the sign-in left), where the tests tap their tab in the tab bar.
 */
public abstract class RewardScreenTest {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected AppDriver driver;
    protected MainActivity main;
    protected String base;

    @Before
    public void startApp() throws Exception {
        base = "http://127.0.0.1:" + AppServer.start(0) + "/";
        UrlConfig.setBaseUrl(base);
        driver = new AppDriver();
        driver.guidesSeen();
        main = driver.reachMainScreen();
        driver.closeNewUserRewards();
    }

    @After
    public void stopApp() {
        driver.destroyAll();
        AppServer.stop();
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
        driver.await(condition);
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
