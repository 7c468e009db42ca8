package vip.qufenqian.crayfish.notification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import vip.qfq.component.constant.QfqNotiChannel;
import vip.qfq.sdk.ad.wallpaper.QfqLiveWallpaperManager;
import vip.qufenqian.crayfish.function.phone.PhoneLostProtectionActivity;
import vip.qufenqian.crayfish.network.widget.NetflowAppUsedWidget;
import vip.qufenqian.crayfish.permission.PermissionManager;
import vip.qufenqian.networkbao.R;

/**
 * Timed notifications: start sets an alarm that starts this service twice a day. Each time, while the live
 * wallpaper, the desktop widget or the overlay permission is still off, it posts "手机失去保护"; a tap opens
 * PhoneLostProtectionActivity.
 */
public class AlarmReceiverService extends Service {

    public static void start(Context context) {
        Intent intent = new Intent(context, AlarmReceiverService.class);
        // an alarm already set keeps its time: a restart of the app does not push it back
        if (PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_NO_CREATE) != null) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_DAY,
                AlarmManager.INTERVAL_HALF_DAY, PendingIntent.getService(context, 0, intent, 0));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int off = (QfqLiveWallpaperManager.isRunning(this) ? 0 : 1) + (NetflowAppUsedWidget.isAdded(this) ? 0 : 1)
                + (PermissionManager.canDrawOverlays(this) ? 0 : 1);
        if (off > 0) {
            Intent open = new Intent(this, PhoneLostProtectionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, QfqNotiChannel.COMMON)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("手机失去保护")
                    .setContentText(off + "项保护待开启，点击修复")
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT));
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(1003, builder.build());
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
