/*
 * Saves installed-app info through AppInfoUtil on an IntentService worker thread, which queues
 * requests and handles them one at a time. Callers start it through send with an action and a
 * package name. onHandleIntent sends "CMD_COLLECT_ALL" to a pass over every non-system app and
 * "CMD_COLLECT_SINGLE" to a lookup of one package. The single lookup is skipped when a file for
 * that package already exists in the app-info directory.
 */
package vip.qufenqian.crayfish.detect;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.Nullable;

import java.io.File;
import java.util.List;

import vip.qufenqian.crayfish.util.AppInfoUtil;

public class AppCollectService extends IntentService {
    public AppCollectService() {
        super("AppCollectService");
    }


    /**
     * Any exception from startService is caught and ignored, so a refused start drops the request
     * without a sign to the caller.
     */
    public static void send(Context context, String action, String packageName) {

        Intent intent = new Intent(context, AppCollectService.class);
        intent.setAction(action);
        intent.putExtra("PARAMS_PACKAGE", packageName);
        try {
            context.startService(intent);
        } catch (Exception e) {
        }
    }


    @Override
    public void onDestroy() {
        Log.i("iws", "AppCollectService onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent == null) {
            return;
        }
        // The null check must come before the switch below, because switching on a null String
        // throws a NullPointerException.
        if (intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();
        String packageName = intent.getStringExtra("PARAMS_PACKAGE");
        switch (action) {
            case "CMD_COLLECT_ALL":
                this.collectAll();
                break;
            case "CMD_COLLECT_SINGLE":
                this.collectSingle(packageName);
                break;
            default:
                return;
        }
    }

    /**
     * A package whose label file is in the app-info directory counts as already saved, and the
     * lookup is skipped.
     */
    private void collectSingle(String packageName) {
        // 判断软件是否已经在本地了
        File file = AppInfoUtil.getAppInfoDir(this);
        if (file != null) {
            // The match is exact on "<package>.txt", for example "com.example.app.txt". If the
            // directory is null, or listFiles returns null because it cannot be read, the check is
            // skipped and the info is fetched again.
            File[] files = file.listFiles(pathname -> pathname.getName().equals(packageName + ".txt"));
            if (files != null && files.length > 0) {
                return;
            }
        }


        PackageManager pm = getPackageManager();
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
            if (applicationInfo != null) {
                AppInfoUtil.saveAppInfo(this, applicationInfo);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void collectAll() {
        PackageManager pm = getPackageManager();
        // GET_UNINSTALLED_PACKAGES also lists apps that were uninstalled but kept their data.
        // Unlike collectSingle, no check for an existing file is made, so each app is saved again.
        List<ApplicationInfo> applicationInfos = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        if (applicationInfos == null) {
            return;
        }
        for (ApplicationInfo applicationInfo : applicationInfos) {
            // Updated system apps still carry FLAG_SYSTEM, so they are skipped too.
            if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            AppInfoUtil.saveAppInfo(this, applicationInfo);
        }
    }
}
