package vip.qufenqian.crayfish.screen.recevier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import vip.qfq.component.util.QfqSystemUtil;
import vip.qufenqian.crayfish.screen.UnlockNotifyActivity;

/**
 * The phone unlocked (USER_PRESENT, DetectService registers it): the unlock prompt comes up, unless the app is
 * already in front.
 */
public class ScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_USER_PRESENT.equals(intent.getAction()) && !QfqSystemUtil.isAppOnForeground(context)) {
            context.startActivity(new Intent(context, UnlockNotifyActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
