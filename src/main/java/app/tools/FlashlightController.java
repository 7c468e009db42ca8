/*
 * Switches the camera flash on and off as a torch through a lazily created singleton. On Android M
 * and later it calls CameraManager.setTorchMode on camera "0" and tracks the state in torchOn. On
 * older versions it opens the legacy Camera, attaches a SurfaceTexture for preview and sets
 * FLASH_MODE_TORCH. Turning it off there restores the flash mode read when the camera was opened
 * and releases the camera.
 */
package app.tools;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;

public class FlashlightController {
    private static FlashlightController instance;
    /**
     * Static, unlike the other fields, so the open Camera is held at class level.
     */
    private static Camera camera;
    private Camera.Parameters parameters;
    private SurfaceTexture surfaceTexture;
    private boolean torchOn = false;
    private String flashMode = null;

    public static FlashlightController getInstance() {
        if (instance == null) {
            instance = new FlashlightController();
        }
        return instance;
    }

    private void initCamera() {
        try {
            if (camera == null) {
                camera = Camera.open();
                // The preview gets an off-screen SurfaceTexture so startPreview can run without a
                // view.
                surfaceTexture = new SurfaceTexture(0);
                camera.setPreviewTexture(surfaceTexture);
            }
        } catch (Exception e) {
            // On any failure while opening, the camera is released if it was opened and then left
            // null.
            if (camera != null) {
                camera.release();
            }
            camera = null;
        }
        if (camera != null) {
            parameters = camera.getParameters();
            flashMode = parameters.getFlashMode();
        }
        // When no mode could be read, OFF is the mode restored at turn-off.
        if (flashMode == null) {
            flashMode = Camera.Parameters.FLASH_MODE_OFF;
        }
    }

    public void toggleFlashlight(Context context) {
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                cameraManager.setTorchMode("0", !torchOn);
                // torchOn flips only after setTorchMode returns, so a failed call leaves the state
                // unchanged.
                torchOn = !torchOn;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (torchOn) {
                if (camera != null) {
                    camera.stopPreview();
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(parameters);
                    torchOn = false;
                }
                // Called even when camera is null, in which case it does nothing.
                turnOffFlashlight();
            } else {
                if (camera == null) {
                    initCamera();
                }
                // If the camera could not be opened, torchOn stays false and the toggle has no
                // effect.
                if (camera != null) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(parameters);
                    camera.startPreview();
                    torchOn = true;
                }
            }
        }
    }

    /**
     * Restores the saved flash mode, then releases the camera and texture so a later open can
     * succeed; errors are swallowed.
     */
    private void turnOffFlashlight() {
        try {
            if (camera != null) {
                parameters.setFlashMode(flashMode);
                camera.setParameters(parameters);
                camera.release();
                surfaceTexture.release();
                camera = null;
                torchOn = false;
            }
        } catch (Exception e) {
        }
    }
}
