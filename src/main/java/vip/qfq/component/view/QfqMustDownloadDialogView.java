/*
 * Shows an AlertDialog built from the update model. Its positive button hands the model's apk
 * address to DownloadManager, which saves the file as update.apk in the app's external downloads
 * folder and notifies on completion, and a toast confirms the request. When must is 1, the dialog
 * cannot be cancelled and has no negative button.
 */
package vip.qfq.component.view;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;

import vip.qfq.sdk.ad.inner.entities.QfqUpdateInfoModel;
import vip.qufenqian.crayfish.util.ToastUtil;

/**
 * The update prompt: version and notes; "立即更新" downloads the new apk with the system's download manager.
 * A forced update (must == 1) has no way to close it.
 */
public class QfqMustDownloadDialogView {
    private final Activity activity;
    private final QfqUpdateInfoModel model;

    public QfqMustDownloadDialogView(Activity activity, QfqUpdateInfoModel model) {
        this.activity = activity;
        this.model = model;
    }

    public void show() {
        // Any must value other than 1 makes the update optional.
        boolean must = model.getMust() == 1;
        // A null version leaves the title as the prefix alone. AlertDialog buttons dismiss the
        // dialog after their click, so even a forced prompt closes once the download is queued.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + (model.getVersion() == null ? "" : model.getVersion()))
                .setMessage(model.getContent())
                .setCancelable(!must)
                .setPositiveButton("立即更新", (dialog, which) -> download());
        if (!must) {
            builder.setNegativeButton("以后再说", null);
        }
        builder.show();
    }

    private void download() {
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The file name is fixed, so every download targets the same update.apk path.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(model.getApk()))
                .setTitle(activity.getApplicationInfo().loadLabel(activity.getPackageManager()))
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, "update.apk");
        manager.enqueue(request);
        ToastUtil.show(activity, "正在下载新版本");
    }
}
