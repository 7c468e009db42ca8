/*
 * Drives the real app through AppDriver to the main screen and checks where the accelerate tab's
 * two panels lead. It then toggles the flashlight against a Robolectric camera. tearDown destroys
 * every screen the driver opened.
 */
package app.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import vip.qfq.sdk.ad.activity.QfqWebViewActivity;
import vip.qufenqian.crayfish.AppDriver;
import vip.qufenqian.crayfish.function.MainActivity;
import vip.qufenqian.crayfish.function.browser.MyQFQWebViewActivity;
import vip.qufenqian.networkbao.R;

/**
 * The tools: the accelerate tab's speed test and free data pages, the flashlight.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolsJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        driver.destroyAll();
    }

    @Test
    public void accelerateTabOpensTheSpeedTestInTheAppsWebScreenAndTheFreeDataPage() throws Exception {
        driver.guidesSeen();
        // the tab list's first tab, shown at the start
        MainActivity main = driver.reachMainScreen();
        assertEquals("网络加速", ((TextView) ((ViewGroup) main.findViewById(R.id.qfq_tab_bar)).getChildAt(0)).getText().toString());

        // The speed-test panel opens the app's own web screen subclass, with a URL ending in
        // /speedtest.
        driver.click(main.findViewById(R.id.speedMeasurementPnl));
        Activity speedTest = driver.top();
        assertTrue(speedTest instanceof MyQFQWebViewActivity);
        assertTrue(speedTest.getIntent().getStringExtra(QfqWebViewActivity.EXTRA_URL).endsWith("/speedtest"));
        assertEquals("网络测速", ((TextView) speedTest.findViewById(R.id.qfq_sdk_web_title)).getText().toString());
        // Finishing and settling puts the main screen back on top before the next panel is
        // clicked.
        speedTest.finish();
        driver.settle();

        driver.click(main.findViewById(R.id.freeNetflowPnl));
        Activity freeData = driver.top();
        // Exact class match: the free data page uses the SDK's web screen itself, not the app's
        // subclass.
        assertEquals(QfqWebViewActivity.class, freeData.getClass());
        assertTrue(freeData.getIntent().getStringExtra(QfqWebViewActivity.EXTRA_URL).endsWith("/page/active/unicom0507"));
        // 0x00ffffff has zero alpha, so the status bar is fully transparent.
        assertEquals(0x00ffffff, freeData.getWindow().getStatusBarColor());
    }

    @Test
    public void flashlightTurnsTheTorchOfTheBackCameraOnAndOff() {
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // Registers camera id 0 so the controller finds a camera whose torch it can set.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());

        // The first toggle turns the torch on and the second, on the same singleton, turns it off,
        // so the controller keeps the on state between calls.
        FlashlightController.getInstance().toggleFlashlight(app);
        assertTrue(shadowOf(cameras).getTorchMode("0"));

        FlashlightController.getInstance().toggleFlashlight(app);
        assertFalse(shadowOf(cameras).getTorchMode("0"));
    }
}
