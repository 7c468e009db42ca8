/*
 * Runs the launch sequence: privacy agreement, runtime permissions, SDK loading and finally the
 * splash ad, finishing itself when the ad reports it is done. onCreate waits for the live config
 * and asks QfqPrivacyActivity whether agreement is stored. Stored or returned agreement leads to
 * initSplash, and a cancelled privacy screen exits the app. initSplash requests missing
 * permissions and returns. onRequestPermissionsResult then continues without them, re-enters
 * initSplash, or shows QfqPermissionDialog, whose confirm re-requests or opens the system
 * settings; onResume picks up after that trip. Once nothing remains to ask, the SDK is reloaded
 * and a successful load starts the ad.
 */
package vip.qfq.component.splash;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vip.qfq.component.R;
import vip.qfq.component.sdk.QfqManager;
import vip.qfq.component.util.QfqSystemUtil;
import vip.qfq.component.util.StatusBarUtil;
import vip.qfq.sdk.ad.inner.QfqInnerEventUtil;
import vip.qfq.sdk.ad.inner.QfqSdkInnerApi;

public class QfqSplashActivity extends AppCompatActivity {
    private static final String TAG = QfqSplashActivity.class.getSimpleName();
    /**
     * The privacy screen's request code, used for the permission request too: onActivityResult
     * recognises the privacy result by this value.
     */
    private static final int PERMISSION_REQ_CODE = QfqPrivacyActivity.REQ_CODE;

    /**
     * reinitialize marks a trip to the app settings page so that onResume restarts the flow.
     * toPermissionCenter is set when every missing permission can no longer be requested in-app.
     */
    private boolean reinitialize, toPermissionCenter;
    /**
     * Time of the last SDK load or retry, used to throttle retry taps.
     */
    private long reloadTime;
    private ViewGroup container;
    private QfqPermissionDialog permissionDialog;

    /**
     * 返回所需权限, 假如已获取所有权限, 则返回null
     *
     * @return 所需权限, 可能为null
     */
    private String[] checkPermission() {
        Log.d(TAG, "checkPermission");
        List<String> list = new ArrayList<>();

        // The two storage permissions are requested as a pair: if either one is missing, both are
        // listed.
        if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) || !hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        // Phone state is only requested when QfqSystemUtil.isAtLeastQ() is false. Example: storage
        // granted and phone state denied on such a device gives [READ_PHONE_STATE], and everything
        // granted gives null.
        if (!QfqSystemUtil.isAtLeastQ() && !hasPermission(Manifest.permission.READ_PHONE_STATE)) {
            list.add(Manifest.permission.READ_PHONE_STATE);
        }
        return list.isEmpty() ? null : list.toArray(new String[0]);
    }

    /**
     * 关闭app
     */
    private void exitApp() {
        sendBroadcast(new Intent("EXIT_APP"));
        finish();
    }

    private boolean hasPermission(String permission) {
        // Below API 23 permissions are granted at install, so every check passes.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 初始化启动页
     *
     * @param reqPermission 请求权限
     */
    @SuppressLint("SetTextI18n")
    private void initSplash(boolean reqPermission) {
        Log.d(TAG, "initSplash");
        String[] permissions;

        // With reqPermission false the check is skipped, so the flow continues after a denial when
        // permissions are optional.
        if (reqPermission && (permissions = checkPermission()) != null) {
            Log.i(TAG, "initSplash[permissions=" + Arrays.toString(permissions) + "]");

            boolean hasReportInner = false;
            for (String permission : permissions) {
                // Storage entries come as a pair, so the flag makes the storage prompt get
                // reported only once.
                if (!hasReportInner && (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)
                        || Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission))) {
                    QfqInnerEventUtil.eventStatistics("ReadExternalStoragePopWindow", "show");
                    hasReportInner = true;
                }
                if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                    QfqInnerEventUtil.eventStatistics("ReadPhoneStatePopWindow", "show");
                }
            }
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQ_CODE);
            return;
        }

        // Each call registers a new callback with QfqManager before starting the load below. On
        // failure the container becomes a tap-to-retry area.
        QfqManager.getInstance().addCallback(success -> {
            if (success) {
                container.setOnClickListener(null);
                findViewById(R.id.tipTv).setVisibility(View.GONE);
                startSplash();
            } else {
                TextView textView = findViewById(R.id.tipTv);
                textView.setVisibility(View.VISIBLE);
                textView.setText("如加载异常, 点击屏幕重试");

                container.setOnClickListener(v -> {
                    long cur = System.currentTimeMillis();
                    // Taps within 800 ms of the previous load start are ignored. Example: with a
                    // load at t=1000 ms, a tap at 1500 is ignored (500 ≤ 800), while a tap at 1900
                    // retries and moves reloadTime to 1900.
                    if (cur - reloadTime > 800) {
                        QfqManager.getInstance().initSdk(getApplication());
                        reloadTime = cur;
                        ((TextView) findViewById(R.id.tipTv)).setText("初始化中...");
                    }
                });
            }
        });
        QfqManager.getInstance().reloadSdk(this);
        // Setting the time here starts the throttle window from this load, so an early tap cannot
        // start a second init at once.
        reloadTime = System.currentTimeMillis();
    }

    /**
     * 展示申请权限弹窗
     */
    private void showPermissionDialog() {
        // The dialog and its listener are built once and reused for later prompts.
        if (permissionDialog == null) {
            permissionDialog = new QfqPermissionDialog();
            permissionDialog.setConfirmListener(new QfqPermissionDialog.ConfirmListener() {
                @Override
                public void onCancel() {
                    exitApp();
                }

                @Override
                public void onConfirmed() {
                    // Permissions that can no longer be requested in-app must be granted on the
                    // app's settings page. reinitialize makes onResume check them again when the
                    // user returns.
                    if (toPermissionCenter) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                        reinitialize = true;
                    } else {
                        initSplash(true);
                    }
                }
            });
            permissionDialog.setCancelable(false);
        }
        permissionDialog.show(getSupportFragmentManager(), "PermissionDialog");
    }

    /**
     * 启动广告页
     */
    private void startSplash() {
        Log.d(TAG, "startSplash");

        Intent intent = getIntent();
        String adCode = intent != null ? intent.getStringExtra("code") : null;

        // The ad code comes from the "code" extra; a missing or empty extra means "splash".
        if (TextUtils.isEmpty(adCode)) {
            adCode = "splash";
        }
        if (!"splash".equals(adCode)) {
            // Any other code drops the container padding, so only the default splash keeps the
            // layout's padding.
            container.setPadding(0, 0, 0, 0);
        }

        QfqSplashManager.getInstance().registerQfqSplashCallback(new QfqSplashCallback() {
            @Override
            public void onAdFinished(int type) {
                // Every finish type ends this activity the same way, with a fade.
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }

            @Override
            public void onAdShow(String adId) {
            }
        });
        QfqSplashManager.getInstance().loadSplash(this, container, adCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.i(TAG, "onActivityResult[requestCode=" + requestCode + ", resultCode=" + resultCode + "]");

        if (requestCode == PERMISSION_REQ_CODE) {
            // Only these two results are handled; any other result code does nothing.
            if (resultCode == RESULT_CANCELED) {
                exitApp();
            } else if (resultCode == RESULT_OK) {
                initSplash(true);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        StatusBarUtil.fixedWindow(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qfq_splash);
        container = findViewById(R.id.splash_container);

        QfqSplashManager.getInstance().getLiveConfig().observe(this, config -> {
            // This runs on each config emission. If agreement is missing, hasShow has just
            // launched the privacy screen and the flow resumes in onActivityResult.
            if (QfqPrivacyActivity.hasShow(this)) {
                initSplash(true);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_REQ_CODE) {
            // An empty array means the request was interrupted, so nothing is decided here.
            if (permissions.length == 0) {
                return;
            }

            boolean hasReportInnerEvent = false;
            for (int i = 0; i < permissions.length; i++) {
                boolean isAllow = grantResults[i] == PackageManager.PERMISSION_GRANTED;

                if (Manifest.permission.READ_PHONE_STATE.equals(permissions[i])) {
                    QfqInnerEventUtil.eventStatistics("ReadPhoneStatePopWindow", isAllow ? "click_allow" : "click_deny");
                }
                // The storage event uses the result of the first storage entry only, matching the
                // single show event sent in initSplash.
                if (!hasReportInnerEvent && (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])
                        || Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i]))) {
                    QfqInnerEventUtil.eventStatistics("ReadExternalStoragePopWindow", isAllow ? "click_allow" : "click_deny");
                    hasReportInnerEvent = true;
                }
            }

            // When permissions are optional, denials of write storage and phone state are reported
            // to the SDK, and then initSplash(false) continues without asking again.
            if (!QfqSplashManager.getInstance().getConfig().isNeedPermission()) {
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];

                    if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        QfqSdkInnerApi.getApiManager().userWritePermissionReject(true);
                    }
                    if (Manifest.permission.READ_PHONE_STATE.equals(permission) && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        QfqSdkInnerApi.getApiManager().userImeiReject(true);
                    }
                }
                initSplash(false);
                return;
            }

            String[] needPermissions = checkPermission();
            // If everything is granted on the re-check, initSplash runs again and now finds
            // nothing to request.
            if (needPermissions == null || needPermissions.length == 0) {
                initSplash(true);
            } else {
                int neverAskCount = 0;
                for (String permission : needPermissions) {
                    // A permission still missing for which shouldShowRequestPermissionRationale is
                    // false counts as not askable again. Example: if both storage entries are
                    // blocked, the count is 2 of 2 and the settings path is taken. If phone state
                    // is still askable among three entries, the count is 2 of 3 and the normal
                    // re-request is kept.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permission)) {
                        neverAskCount++;
                    }
                }
                if (neverAskCount == needPermissions.length) {
                    toPermissionCenter = true;
                }
                showPermissionDialog();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (reinitialize) {
            // The flag is cleared first so that a later resume does not restart the flow again.
            reinitialize = false;
            initSplash(true);
        }
    }
}
