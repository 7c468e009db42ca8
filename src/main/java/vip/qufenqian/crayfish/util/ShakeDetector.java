/*
 * Registers itself as the accelerometer listener and turns raw readings into multiples of g. It
 * reports a shake when the squared magnitude passes the squared threshold. An elapsed-realtime
 * stamp debounces repeat reports. The listener set with setOnShakeListener is called on the thread
 * that delivers the sensor events.
 */
package vip.qufenqian.crayfish.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Tells of a shake of the phone from the accelerometer: an acceleration past 2.5 g, at most once a
 * second. Listens between start() and stop().
 */
public class ShakeDetector implements SensorEventListener {
    /**
     * This is compared squared against the squared magnitude, so no square root is needed. At
     * rest, gravity alone gives a magnitude of about 1 g.
     */
    private static final float THRESHOLD_G = 2.5f;
    private static final long MIN_INTERVAL = 1000L;

    public interface OnShakeListener {
        void onShake();
    }

    private final SensorManager sensorManager;
    private OnShakeListener listener;
    /**
     * Starts one interval in the past, so the first qualifying event fires at once.
     */
    private long lastShake = -MIN_INTERVAL;

    public ShakeDetector(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        this.listener = listener;
    }

    /**
     * A second start while listening changes nothing; a phone without an accelerometer never shakes.
     */
    public void start() {
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            // Unregistering first means repeated start calls leave a single registration.
            sensorManager.unregisterListener(this);
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Dividing by GRAVITY_EARTH turns m/s² into g. For example, readings (20, 10, 9.8) become
        // about (2.04, 1.02, 1.0), and the squared sum of 6.20 stays under 6.25, so there is no
        // shake.
        float x = event.values[0] / SensorManager.GRAVITY_EARTH;
        float y = event.values[1] / SensorManager.GRAVITY_EARTH;
        float z = event.values[2] / SensorManager.GRAVITY_EARTH;
        long now = SystemClock.elapsedRealtime();
        // Both conditions must hold. An event inside the one-second window is dropped entirely,
        // not queued.
        if (x * x + y * y + z * z > THRESHOLD_G * THRESHOLD_G && now - lastShake >= MIN_INTERVAL) {
            // The stamp is updated even with no listener set, so the one-second gap still applies
            // once a listener is added.
            lastShake = now;
            if (listener != null) {
                listener.onShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
