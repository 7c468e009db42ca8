package app.tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.camera2.CameraManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

/**
 * The tools: the flashlight.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolsJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void flashlightTurnsTheTorchOfTheBackCameraOnAndOff() {
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());

        FlashlightController.getInstance().toggleFlashlight(app);
        assertTrue(shadowOf(cameras).getTorchMode("0"));

        FlashlightController.getInstance().toggleFlashlight(app);
        assertFalse(shadowOf(cameras).getTorchMode("0"));
    }
}
