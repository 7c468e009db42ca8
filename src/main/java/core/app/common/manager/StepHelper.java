package core.app.common.manager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kit.base.core.event.StepCountEvent;
import vip.qufenqian.crayfish.util.PrefUtils;

/**
 * Today's steps from the step counter sensor, posted as StepCountEvent(date "yyyy-MM-dd", steps) on each change.
 * The sensor counts from boot, so the count at the day's first reading is kept as the day's base; after a reboot
 * (the count falls below the base) the base moves so the day's steps go on from where they were.
 */
public class StepHelper implements SensorEventListener {
    private static final StepHelper sInstance = new StepHelper();

    private Context appContext;
    private boolean started;

    public static StepHelper getInstance() {
        return sInstance;
    }

    /**
     * The caller holds ACTIVITY_RECOGNITION where the system asks for it.
     */
    public void start(Context context) {
        if (started) {
            return;
        }
        appContext = context.getApplicationContext();
        SensorManager manager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = manager == null ? null : manager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (sensor != null) {
            started = manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * The request time sent with the walk index (ms).
     */
    public long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Today's steps once the server's count for its day is known: on the same day the larger count, which the
     * counter then goes on from; on another day (or before the counter started) the server's.
     */
    public int resolveStepCount(String today, int serverCount) {
        if (appContext == null || !PrefUtils.get(appContext, "step_day", "").equals(today)) {
            return serverCount;
        }
        int local = PrefUtils.getInt(appContext, "step_today");
        if (serverCount <= local) {
            return local;
        }
        PrefUtils.putInt(appContext, "step_base", PrefUtils.getInt(appContext, "step_base") - (serverCount - local));
        PrefUtils.putInt(appContext, "step_today", serverCount);
        return serverCount;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int total = (int) event.values[0];
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        if (!today.equals(PrefUtils.get(appContext, "step_day", ""))) {
            PrefUtils.put(appContext, "step_day", today);
            PrefUtils.putInt(appContext, "step_base", total);
            PrefUtils.putInt(appContext, "step_today", 0);
        } else if (total < PrefUtils.getInt(appContext, "step_base")) {
            PrefUtils.putInt(appContext, "step_base", total - PrefUtils.getInt(appContext, "step_today"));
        }
        int steps = total - PrefUtils.getInt(appContext, "step_base");
        PrefUtils.putInt(appContext, "step_today", steps);
        EventBus.getDefault().post(new StepCountEvent(today, steps));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
