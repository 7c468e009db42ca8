package vip.qufenqian.crayfish.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import core.app.common.manager.StepHelper;

import vip.qufenqian.networkbao.R;

/**
 * Keeps the walk count going (it starts the step counter) as a foreground service whose ongoing
 * notification shows today's steps (and the coins they are worth). The binder takes "steps|coins";
 * the coins part may be empty.
 */
public class WalkingService extends Service {
    private static final int NOTIFICATION_ID = 1003;

    public class WalkBinder extends Binder {
        public void updateStepInfo(String info) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, build(info));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(NOTIFICATION_ID, build("0|"));
        StepHelper.getInstance().start(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new WalkBinder();
    }

    private Notification build(String info) {
        String[] parts = info.split("\\|", -1);
        String text = "今日步数 " + parts[0];
        if (parts.length > 1 && !TextUtils.isEmpty(parts[1])) {
            text += " · 可兑换金币 " + parts[1];
        }
        return new NotificationCompat.Builder(this, "netflow")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .build();
    }
}
