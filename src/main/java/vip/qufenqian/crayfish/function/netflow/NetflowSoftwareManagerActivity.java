/*
 * Lists the user's installed apps, other than this app and system apps, with icon, label and APK
 * size. Each row can be selected for uninstall. Loading goes through AsyncTaskRunner in three
 * steps: show a progress dialog, build the list, then hand it to the adapter. loadTask marks a
 * load in progress. The uninstall button opens one system uninstall prompt per selected app and
 * removes those rows at once. Each prompt's result triggers a reload.
 */
package vip.qufenqian.crayfish.function.netflow;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.tools.AppUtils;

import vip.qufenqian.crayfish.entities.AppUsageModel;
import vip.qufenqian.crayfish.function.base_abstract.BaseActivity;
import vip.qufenqian.crayfish.util.AsyncTaskRunner;
import vip.qufenqian.crayfish.util.ViewClickUtil;
import vip.qufenqian.crayfish.util.AsyncLoadTask;
import vip.qufenqian.crayfish.view.progressbar.ProgressDialogHelper;
import vip.qufenqian.netflowlibrary.R;

public class NetflowSoftwareManagerActivity extends BaseActivity {

    private ProgressDialog progressDialog;
    private NetflowSoftwareManagerActivityAdapter adapter;
    private AsyncLoadTask<List<AppUsageModel>> loadTask;

    /**
     * Shows the label alone for zero. For 3 it reads "卸载 (3款)".
     */
    private void updateUninstallButton(int count) {
        ((TextView)findViewById(R.id.uninstallTv)).setText("卸载" + (count > 0 ? String.format(" (%s款)", count) : ""));
    }

    private void loadInstalledApps() {
        // A non-null task means a load is already running, so further calls are ignored until it
        // finishes. When several uninstall prompts return in quick succession, only the first can
        // start a reload while that load runs.
        if (loadTask == null) {
            loadTask = AsyncTaskRunner.execute(
                    () ->  progressDialog = ProgressDialogHelper.show(this, R.layout.netflow_progress_dialog, false),
                    () -> {
                        PackageManager packageManager = getPackageManager();
                        // Installed packages only: one uninstalled with its data kept is left out.
                        List<ApplicationInfo> packages = packageManager.getInstalledApplications(0);
                        List<AppUsageModel> appList = new ArrayList<>();
                        // A null or empty package list produces an empty result, not an error.
                        if (packages != null && packages.size() > 0) {
                            for (ApplicationInfo info : packages) {
                                // 系统应用不显示
                                if (AppUtils.isSystemFlag(info.flags)) {
                                    continue;
                                }
                                // 本App不显示
                                if (info.packageName.equals(getPackageName())) {
                                    continue;
                                }
                                // Each app is read inside its own try, so an app whose label or
                                // icon fails to load is dropped alone.
                                try {
                                    AppUsageModel app = new AppUsageModel(info.packageName);
                                    app.appTitle = info.loadLabel(packageManager).toString();
                                    app.appIcon = info.loadIcon(packageManager);
                                    // The size is the length of the base APK file at sourceDir
                                    // only. File.length returns 0 if that file can't be read.
                                    app.pkgSize = new File(info.sourceDir).length();
                                    appList.add(app);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        return appList;
                    }, (result) -> {
                        try {
                            // loadTask is cleared before anything else, so a later call can start
                            // a fresh load even if the rest of this step throws.
                            loadTask = null;
                            // Once the screen is finishing or destroyed, the result is dropped and
                            // onDestroy closes the dialog.
                            if (!isFinishing() && !isDestroyed()) {
                                // Removes the first entry matching this app's package and stops.
                                // Breaking right after the removal keeps the for-each from
                                // stepping over the changed list.
                                for (AppUsageModel n : result) {
                                    if (n.packageName.equals(getApplicationContext().getPackageName())) {
                                        result.remove(n);
                                        break;
                                    }
                                }
                                if (adapter != null) {
                                    adapter.replaceData(result);
                                }
                                progressDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.netflow_activity_software_manager);
        setupToolbar("软件管理", null, 0, true, R.id.root);
        // Starts with no data; the list arrives through replaceData once loading completes.
        adapter = new NetflowSoftwareManagerActivityAdapter(null);
        // The selection is recounted on every row tap, so the button label follows each toggle.
        adapter.setItemClickListener((view) -> {
            updateUninstallButton(adapter.getSelectedCount());
        });
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(adapter);
        ViewClickUtil.setClickListener(findViewById(R.id.uninstallTv), (view) -> {
            // 卸载
            if (adapter.getSelectedCount() > 0) {
                // pkgList is a fresh copy built by the adapter, so removing rows in the loop does
                // not change what is iterated.
                List<String> pkgList = adapter.getSelectedPackages();
                int allCount = pkgList.size();
                if (pkgList != null && !pkgList.isEmpty()) {
                    for (String n : pkgList) {
                        Intent i = new Intent();
                        i.setAction(Intent.ACTION_DELETE);
                        i.setData(Uri.parse("package:" + n));
                        // Request code 1 is the value onActivityResult checks before reloading.
                        startActivityForResult(i, 1);

                        adapter.removePackage(n); // 移除列表
                        // The label counts down as rows go. With 3 selected it shows 2, then 1,
                        // then plain "卸载".
                        allCount--;
                        updateUninstallButton(allCount);
                    }
                }
            }
        });
        updateUninstallButton(0);
        // 加载列表
        loadInstalledApps();
    }

    /**
     * Each uninstall prompt ends here, confirmed or cancelled: the list is read again, so an app whose
     * uninstall was cancelled comes back.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) loadInstalledApps();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (loadTask != null) {
                // Cancels a load still in flight and closes the dialog it may have opened.
                loadTask.cancel(true);
            }
            loadTask = null;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception ignore) {
        }
    }

    @Override
    protected int getThemeColor() {
        return getResources().getColor(R.color.netflow_color_blue_2a89ff);
    }

    @Override
    protected boolean shouldShowBackButton() {
        return false;
    }
}
