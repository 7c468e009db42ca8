/*
 * Scans for app cache junk and lets the user choose which apps to clean. On create it closes at
 * once while another boost, clean or success screen is active. Otherwise it claims the static
 * cleanState, asks for storage permission where needed, and starts CleanManager's scan with itself
 * as callback. Scan reports fill a JunkItem list and the running size. The clean button passes the
 * selected package names to CleanRomActivity in the "selected" extra and closes this screen.
 */
package vip.qufenqian.cleaner.junk;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import vip.qufenqian.cleaner.SuccessActivity;
import vip.qufenqian.cleaner.manager.CleanManager;
import vip.qufenqian.cleaner.manager.callback.ScanCallback;
import vip.qufenqian.cleaner.boost.ScanRamActivity;
import vip.qufenqian.cleaner.util.StorageUtils;
import vip.qufenqian.crayfish.function.base_abstract.BaseActivity;
import vip.qufenqian.crayfish.permission.PermissionHost;
import vip.qufenqian.crayfish.permission.PermissionManager;
import vip.qufenqian.crayfish.util.ToastUtil;
import vip.qufenqian.netflowlibrary.R;

public class JunkActivity extends BaseActivity implements ScanCallback {


    private TextView pathTv, valueTv, tipsTv, unitTv, countTv;
    private PackageManager packageManager;
    private JunkAdapter adapter;
    private List<JunkItem> items = new ArrayList<>();
    private ProgressBar progressBar;
    private Button cleanButton;

    /**
     * Updates the views only when the formatted text splits into exactly two parts, a value and a
     * unit.
     */
    private void showSize(final long size) {
        String[] parts = StorageUtils.formatSize(size).split(" ");
        if (parts.length == 2) {
            valueTv.setText(parts[0]);
            unitTv.setText(parts[1]);
        }
    }
    /**
     * Shared between the junk and clean screens: 0 means idle, 1 means one of them holds it, and 2
     * is set at the hand-off from the scan to the clean screen.
     */
    public static int cleanState = 0;
    /**
     * True while this screen is the one that set cleanState, until it hands off to the clean.
     */
    private boolean ownsCleanState;

    @Override
    protected int getThemeColor() {
        return getResources().getColor(R.color.cleaner_color_yellow_FFB600);
    }

    @Override
    protected int getBackgroundColorRes() {
        return R.color.cleaner_color_yellow_FFB600;
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Any busy flag sends this screen away before it claims anything. ownsCleanState stays
        // false, so onDestroy leaves the other screen's state alone.
        if (ScanRamActivity.runningFlag != 0 || cleanState != 0 || SuccessActivity.runningFlag != 0) {
            finish();
            // super.onCreate is still required on this early-exit path, because Android throws
            // when an Activity skips it.
            super.onCreate(savedInstanceState);
            return;
        }
        cleanState = 1;
        ownsCleanState = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cleaner_activity_junk);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Not reset after the hand-off: the clean screen, created before this onDestroy, owns it then.
        if (ownsCleanState) {
            cleanState = 0;
        }
    }

    protected void initViews() {
        setupToolbar("垃圾清理", null, 0, false, R.id.root);
        pathTv = findViewById(R.id.tv_path);
        tipsTv = findViewById(R.id.tv_ram_tips);
        progressBar = findViewById(R.id.progress);
        cleanButton = findViewById(R.id.btn_clear);
        valueTv = findViewById(R.id.tv_rom_value);
        unitTv = findViewById(R.id.tv_rom_unit);
        countTv = findViewById(R.id.tv_boost_count);

        tipsTv.setText("正在扫描");

        // Collects the package names of the selected rows. An empty selection still opens the
        // clean screen, with an empty list.
        cleanButton.setOnClickListener(view -> {
            ArrayList<String> deletePkgs = new ArrayList<>();
            for (JunkItem item : items) {
                if (item.isSelected()) deletePkgs.add(item.getPackageName());
            }
            Intent intent = new Intent(this, CleanRomActivity.class);
            intent.putStringArrayListExtra("selected", deletePkgs);
            startActivity(intent);
            // Marks the hand-off and gives up ownership before finishing, so this screen's
            // onDestroy leaves the state to the clean screen.
            cleanState = 2;
            ownsCleanState = false;
            finish();
        });
        // Permission is only requested below Android 11. When it cannot be asked for, a toast
        // prompts the user to grant it instead.
        if (!PermissionManager.hasStoragePermission(getApplicationContext()) && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (PermissionManager.canRequest(this, PermissionManager.TPermission.STORAGE.stringValue())) {
                PermissionManager.request(PermissionHost.from(this), new String[]{PermissionManager.TPermission.STORAGE.stringValue()});
            } else {
                ToastUtil.show(getApplicationContext(), "请授权文件读写权限");
            }
        }
        // The scan starts whether or not permission is granted. onRequestPermissionsResult starts
        // it again once permission is held.
        CleanManager.getInstance().scan(this, this);

        adapter = new JunkAdapter(this, items);

        // Each toggle recounts all selected rows. For example, two selected items of 100 and 250
        // bytes show a count of 2 and a total of 350. A count of 0 hides the counter.
        adapter.setOnCheckedChangeListener((button, isChecked) -> {
            long count = 0;
            long totalSize = 0;
            for (JunkItem entry : items) {
                if(entry.isSelected()){
                    totalSize += entry.getSize();
                    count++;
                }
            }
            countTv.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            countTv.setText(String.valueOf(count));
            showSize(totalSize);
        });
        ListView list = findViewById(R.id.lv_app_list);
        list.setAdapter(adapter);
        // Assigned last. onAppFound drops every report that runs before this point.
        packageManager = getPackageManager();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PermissionManager.hasStoragePermission(getApplicationContext())) {
            CleanManager.getInstance().scan(this, this);
        }
    }


    @Override
    public void onProgress(final int percent, final String currentDir, final long checkSize) {
        runOnUiThread(() -> {
            pathTv.setText(currentDir);
            progressBar.setProgress(percent);
            showSize(checkSize);
        });
    }

    /**
     * An empty key is ignored. For a package already listed, only the size is replaced, and the
     * list is redrawn only when the checked state changes. A new package is added only if it is
     * installed, and it starts selected.
     */
    private void updateItem(String key, long size, boolean checked) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        for (JunkItem item : items) {
            if (key.equals(item.getPackageName())) {
                item.setSize(size);
                if (item.isChecked() != checked) {
                    item.setChecked(checked);
                    adapter.notifyDataSetChanged();
                }
                return;
            }
        }
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(key, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed gets no row.
            return;
        }
        JunkItem newItem = new JunkItem();
        newItem.setPackageName(key);
        newItem.setChecked(checked);


        newItem.setSize(size);
        newItem.setLabel(applicationInfo.loadLabel(packageManager).toString());
        newItem.setIcon(applicationInfo.loadIcon(packageManager));

        newItem.setSelected(true);
        items.add(newItem);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAppFound(final String key, final long cacheSize, final boolean checked) {
        runOnUiThread(() -> {
            if (packageManager == null) return;
            // Zero-size reports are dropped, so packages with no cache never appear.
            if (cacheSize == 0) return;
            updateItem(key, cacheSize, checked);
            if (countTv.getVisibility() != View.VISIBLE) {
                countTv.setVisibility(View.VISIBLE);
            }
            // The counter here shows the number of listed packages, while the checked-change
            // listener shows the number of selected ones.
            countTv.setText(String.valueOf(items.size()));
        });
    }


    @Override
    public void onScanComplete(final long checkSize) {
        runOnUiThread(() -> {
            tipsTv.setText("建议清理");
            progressBar.setVisibility(View.INVISIBLE);
            cleanButton.setVisibility(View.VISIBLE);

            // 判断是否开启自动清理
            if (getIntent().getBooleanExtra("auto", false)) {
                // With the "auto" extra, the clean button is clicked for the user one second after
                // the scan ends.
                cleanButton.postDelayed(() -> cleanButton.performClick(), 1000);
            }
        });
    }

    @Override
    protected boolean shouldShowBackButton() {
        return false;
    }
}
