/*
 * Implements the group API by delegating to the ad SDK. bindMember logs in with or without a
 * member id. checkAppUpdate asks the update manager for update info and, in its callback, shows
 * either a must-download dialog or an up-to-date toast.
 */
package vip.qfq.component.manager.impl;

import android.app.Activity;
import android.text.TextUtils;

import vip.qfq.component.manager.QfqAllGroupApiManager;
import vip.qfq.component.util.QfqSystemUtil;
import vip.qufenqian.crayfish.util.ToastUtil;
import vip.qfq.component.view.QfqMustDownloadDialogView;
import vip.qfq.sdk.ad.QfqAdSdk;
import vip.qfq.sdk.ad.QfqUserManager;
import vip.qfq.sdk.ad.inner.QfqSdkInnerApi;

public class QfqAllGroupApiManagerImpl implements QfqAllGroupApiManager {

    @Override
    public void bindMember(QfqUserManager.UserListener userListener, String member) {
        // A null or empty member falls back to the login without an id; both paths report to the
        // same listener.
        if (TextUtils.isEmpty(member)) {
            QfqAdSdk.getUserManager().login(userListener);
        } else {
            QfqAdSdk.getUserManager().login(member, userListener);
        }
    }

    @Override
    public void checkAppUpdate(final Activity activity, final boolean showLatestToast) {
        try {
            QfqSdkInnerApi.getUpdateManager().checkAppUpdateInfo((qfqUpdateInfoEntity) -> {
                // The callback can arrive after the activity has gone, so the result is dropped
                // rather than shown on a finishing window.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // An entity with no apk value counts as no update.
                if (qfqUpdateInfoEntity != null && !TextUtils.isEmpty(qfqUpdateInfoEntity.getApk())) {
                    QfqMustDownloadDialogView qfqMustDownloadDialogView = new QfqMustDownloadDialogView(activity, qfqUpdateInfoEntity);
                    qfqMustDownloadDialogView.show();
                } else if (showLatestToast) {
                    ToastUtil.show(activity.getApplicationContext(), "当前已是最新版本" + QfqSystemUtil.getVersionName(activity.getApplicationContext()));
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while starting the check land here; those thrown later inside
            // the callback are not caught by this block.
            e.printStackTrace();
        }
    }

}
