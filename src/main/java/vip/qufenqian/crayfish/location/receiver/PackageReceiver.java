package vip.qufenqian.crayfish.location.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import vip.qufenqian.crayfish.detect.AppCollectService;
import vip.qufenqian.crayfish.detect.DetectNotifier;

/**
 * An app installed, updated or removed (DetectService registers it): an installed app's name and icon are saved,
 * so that its uninstall popup can still show them, and the popup comes up. An update's removed-then-added pair
 * ends as one install popup (DetectWindow's debounce).
 */
public class PackageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getData() == null) {
            return;
        }
        String packageName = intent.getData().getSchemeSpecificPart();
        if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            DetectNotifier.notify(context, "ACTION_UNINSTALL", packageName);
        } else {
            AppCollectService.send(context, "CMD_COLLECT_SINGLE", packageName);
            DetectNotifier.notify(context, "ACTION_INSTALL", packageName);
        }
    }
}
