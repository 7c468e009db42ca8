/*
 * Drives the cleaner's screens end to end under Robolectric. Each test sets up fake installed
 * apps, cache files on external storage and shadowed memory figures, builds the screens, and steps
 * the main looper until work done on a worker thread shows in the views. Static running flags and
 * the money-mode switch are reset before every test because the screens read and write them. The
 * junk scan hands the ticked packages to the clean screen through the "selected" extra, and the
 * clean screen then starts the result page.
 */
package vip.qufenqian.cleaner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.zennerix.sdk.ad.activity.BxmFullVideoAdActivity;

import vip.qfq.sdk.ad.inner.QfqSdkInnerApi;
import vip.qufenqian.cleaner.boost.BoostActivity;
import vip.qufenqian.cleaner.boost.ScanRamActivity;
import vip.qufenqian.cleaner.core.CleanerManager;
import vip.qufenqian.cleaner.junk.CleanRomActivity;
import vip.qufenqian.cleaner.junk.JunkActivity;
import vip.qufenqian.crayfish.util.PrefUtils;
import vip.qufenqian.netflowlibrary.R;

@RunWith(RobolectricTestRunner.class)
public class CleanerJobsTest {

    /**
     * Files made by makeFile are placed under this external storage root, where the junk scan
     * looks for cache folders.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final File root = Environment.getExternalStorageDirectory();

    @Before
    public void setUp() {
        // These screens keep static flags that a screen left open by an earlier test could still
        // hold; zeroing them means no screen counts as running when the test begins.
        JunkActivity.cleanState = 0;
        ScanRamActivity.runningFlag = 0;
        SuccessActivity.runningFlag = 0;
        // Money mode starts off here. Tests that expect the waiting panel or the full-screen ad
        // switch it on themselves.
        QfqSdkInnerApi.setAppOpen(app, false);
        // animations and layout passes move on only with the test's clock
        ShadowChoreographer.setPaused(true);
        // The frame delay matches the 16 ms step in await, so each step of await advances about
        // one frame.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    private void setMemory(long total, long available) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = total;
        info.availMem = available;
        // The scan and boost screens and CleanerManager.refresh read the total and available
        // memory from this shadowed ActivityManager.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // The label is the package name, so row() can find an app's row by its package name.
        info.applicationInfo.nonLocalizedLabel = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private File makeFile(String path, int bytes) throws Exception {
        File file = new File(root, path);
        // Creates missing parent folders first, so a nested cache path such as cache/img/a.tmp can
        // be written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file's length in bytes is all the scan measures; the content is zeros.
            out.write(new byte[bytes]);
        }
        return file;
    }

    /**
     * Moves the clock on frame by frame until done, waiting for the cleaner's worker thread in between.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Allows at most 1000 rounds of a 5 ms sleep plus 16 ms of main-looper time. The sleep
        // gives the worker thread a chance to run, and the idle delivers its posted results and
        // animation frames.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
        // Fails the test if the condition still does not hold when the rounds run out.
        assertTrue(done.getAsBoolean());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Installs two apps with cache files (one under its own cache folder, one under a folder from the path
     * database) and one without, and runs the junk scan screen to its end.
     */
    private ActivityController<JunkActivity> scanJunk(File[] ownCache, File[] databaseFolder) throws Exception {
        install("com.example.notes");
        install("com.tencent.mm");
        install("com.example.clean");
        ownCache[0] = makeFile("Android/data/com.example.notes/cache/img/a.tmp", 1000);
        ownCache[1] = makeFile("Android/data/com.example.notes/cache/b.tmp", 500);
        databaseFolder[0] = makeFile("tencent/MicroMsg/xlog/1.xlog", 3000);
        // The clear button only becomes visible once the scan has finished, so waiting for it
        // marks the end of the scan.
        ActivityController<JunkActivity> junk = Robolectric.buildActivity(JunkActivity.class).setup();
        await(() -> junk.get().findViewById(R.id.btn_clear).getVisibility() == View.VISIBLE);
        return junk;
    }

    /**
     * The junk list's row of the app with this label.
     */
    private static View row(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing a null convertView makes the adapter build a fresh row on each call, so the
            // labels read here are never stale.
            View row = list.getAdapter().getView(i, null, list);
            if (label.equals(((TextView) row.findViewById(R.id.tv_label)).getText().toString())) return row;
        }
        throw new AssertionError(label);
    }

    @Test
    public void junkScanListsInstalledAppsWithTheSizeOfTheirCacheFolders() throws Exception {
        JunkActivity junk = scanJunk(new File[2], new File[1]).get();
        ListView list = junk.findViewById(R.id.lv_app_list);
        // Three apps are installed but only two rows appear, because com.example.clean has no
        // cache files.
        assertEquals(2, list.getAdapter().getCount());
        // 1000 + 500 bytes = 1500; 1500 / 1024 ≈ 1.46, shown as 1.5 KB.
        assertEquals("1.5 KB", ((TextView) row(list, "com.example.notes").findViewById(R.id.tv_size)).getText().toString());
        // 3000 bytes / 1024 ≈ 2.93, shown as 2.9 KB. This file sits in a folder outside the app's
        // own data folder.
        assertEquals("2.9 KB", ((TextView) row(list, "com.tencent.mm").findViewById(R.id.tv_size)).getText().toString());
        // The header totals every row: 4500 / 1024 ≈ 4.39, shown as 4.4 with its unit in a
        // separate view.
        assertEquals("4.4", text(junk, R.id.tv_rom_value));
        assertEquals("KB", text(junk, R.id.tv_rom_unit));
        assertEquals("建议清理", text(junk, R.id.tv_ram_tips));
        assertEquals("2", text(junk, R.id.tv_boost_count));
    }

    @Test
    public void cleanDeletesOnlyTheTickedAppsFilesAndOpensTheResultPage() throws Exception {
        File[] ownCache = new File[2];
        File[] databaseFolder = new File[1];
        ActivityController<JunkActivity> scan = scanJunk(ownCache, databaseFolder);
        JunkActivity junk = scan.get();
        ListView list = junk.findViewById(R.id.lv_app_list);
        ((CheckBox) row(list, "com.example.notes").findViewById(R.id.cb_select)).performClick();
        assertEquals("2.9", text(junk, R.id.tv_rom_value));
        junk.findViewById(R.id.btn_clear).performClick();
        Intent next = shadowOf(junk).getNextStartedActivity();
        // Only the ticked packages travel in the "selected" extra.
        assertEquals(Collections.singletonList("com.tencent.mm"), next.getStringArrayListExtra("selected"));

        ActivityController<CleanRomActivity> clean = Robolectric.buildActivity(CleanRomActivity.class, next).setup();
        // The scan screen is closed only after the clean screen has been set up, the same order
        // the app follows when it moves from one to the other.
        scan.destroy();
        // The count shows the 2.9 KB about to be cleaned before it runs down.
        await(() -> "2.9".equals(text(clean.get(), R.id.tv_value)));
        assertFalse(databaseFolder[0].exists());
        // Only the file is deleted; its folder stays.
        assertTrue(databaseFolder[0].getParentFile().exists());
        // Unticked apps keep their files.
        assertTrue(ownCache[0].exists() && ownCache[1].exists());
        // A successful clean stores a positive value under this preference key.
        assertTrue(PrefUtils.getLong(app, "LAST_CLEAN_JUNK_FILE", 0) > 0);

        await(clean.get()::isFinishing);
        // The counter has run down to zero by the time the screen finishes.
        assertEquals("0", text(clean.get(), R.id.tv_value));
        Intent result = shadowOf(clean.get()).getNextStartedActivity();
        SuccessActivity success = Robolectric.buildActivity(SuccessActivity.class, result).setup().get();
        assertEquals("垃圾清理", text(success, R.id.toolbar_title));
        assertEquals("清理完成", text(success, R.id.tv_result));
        GradientDrawable header = (GradientDrawable) success.findViewById(R.id.header).getBackground();
        // The result page's header is a two-colour gradient chosen for the junk-clean result.
        assertArrayEquals(new int[]{Color.parseColor("#FFB600"), Color.parseColor("#F77E00")}, header.getColors());
    }

    @Test
    public void inMoneyModeACleanOfNothingShowsTheWaitingPanelThenTheFullScreenAd() throws Exception {
        QfqSdkInnerApi.setAppOpen(app, true);
        // Without an intent there is nothing to clean, so the screen reports zero bytes.
        CleanRomActivity clean = Robolectric.buildActivity(CleanRomActivity.class).setup().get();
        // The content panel is hidden once the waiting panel's texts are shown.
        await(() -> clean.findViewById(R.id.contentPnl).getVisibility() == View.GONE);
        assertEquals("0 B", text(clean, R.id.titleTv));
        assertEquals("共清理垃圾", text(clean, R.id.contentTv));
        // Some time after the waiting panel appears, the screen starts the full-screen ad
        // activity.
        await(() -> shadowOf(clean).peekNextStartedActivity() != null);
        assertEquals(BxmFullVideoAdActivity.class.getName(), shadowOf(clean).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aScreenOpenedWhileAnotherRunsClosesAndLeavesTheOthersFlag() throws Exception {
        ActivityController<ScanRamActivity> first = Robolectric.buildActivity(ScanRamActivity.class).setup();
        ActivityController<ScanRamActivity> second = Robolectric.buildActivity(ScanRamActivity.class).setup();
        // A second scan screen opened while one is running finishes itself during setup.
        assertTrue(second.get().isFinishing());
        second.destroy();
        // Destroying the refused screen leaves the flag at 1, as set by the first screen.
        assertEquals(1, ScanRamActivity.runningFlag);
        first.destroy();

        ActivityController<JunkActivity> junk = scanJunk(new File[2], new File[1]);
        junk.get().findViewById(R.id.btn_clear).performClick();
        Robolectric.buildActivity(CleanRomActivity.class, shadowOf(junk.get()).getNextStartedActivity()).setup();
        junk.destroy();
        // With a clean screen running, a new junk screen closes itself at once.
        assertTrue(Robolectric.buildActivity(JunkActivity.class).setup().get().isFinishing());
    }

    @Test
    public void memoryScanKillsBackgroundAppsThenSpeedsUpToTheResultPage() throws Exception {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo("com.example.bg", 2, new String[]{"com.example.bg"});
        // Only the cached process counts as background; the foreground one is there to check that
        // it is left alone.
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager.RunningAppProcessInfo shown = new ActivityManager.RunningAppProcessInfo("com.example.fg", 3, new String[]{"com.example.fg"});
        shown.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(am).setProcesses(Arrays.asList(background, shown));
        // 6 GB total and 3 GB free; the scan later shows the free 3 GB as "3.0 GB".
        setMemory(6L << 30, 3L << 30);

        ScanRamActivity scan = Robolectric.buildActivity(ScanRamActivity.class).setup().get();
        // The shadow records the last package passed to killBackgroundProcesses; the scan does
        // this during setup.
        assertEquals("com.example.bg", shadowOf(am).getBackgroundPackage());
        assertEquals("正在扫描", text(scan, R.id.tv_status));
        await(() -> "扫描完毕".equals(text(scan, R.id.tv_status)));
        assertEquals("3.0 GB", text(scan, R.id.tv_value) + " " + text(scan, R.id.tv_value_unit));
        // The status text moves from scanning, to scan finished, to speeding up, and then the
        // screen finishes and opens the result page.
        await(() -> "正在加速".equals(text(scan, R.id.tv_status)));
        await(scan::isFinishing);
        Intent result = shadowOf(scan).getNextStartedActivity();
        assertEquals(SuccessActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("加速完成", result.getStringExtra("result"));
    }

    @Test
    public void screensClosedMidwayChangeAndOpenNothingLater() throws Exception {
        setMemory(6L << 30, 3L << 30);
        // Each screen below is closed at a different stage: at once, once the rocket animation has
        // started, while the money-mode waiting panel is showing, and after the clean counter
        // reaches zero.
        ActivityController<ScanRamActivity> counting = Robolectric.buildActivity(ScanRamActivity.class).setup();
        counting.destroy();
        ActivityController<ScanRamActivity> leaving = Robolectric.buildActivity(ScanRamActivity.class).setup();
        await(() -> leaving.get().findViewById(R.id.iv_rocket).getAnimation() != null);
        leaving.destroy();
        QfqSdkInnerApi.setAppOpen(app, true);
        ActivityController<ScanRamActivity> waiting = Robolectric.buildActivity(ScanRamActivity.class).setup();
        // In money mode the waiting panel's title view appears only after the scan has run.
        await(() -> waiting.get().findViewById(R.id.titleTv) != null);
        waiting.destroy();
        ActivityController<CleanRomActivity> clean = Robolectric.buildActivity(CleanRomActivity.class).setup();
        await(() -> "0".equals(text(clean.get(), R.id.tv_value)));
        // Lets the clean screen run one more second before it is closed.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        clean.destroy();
        // Ten seconds covers the timers and animations that were still pending; none of them may
        // act on the closed screens.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);

        // The screen closed straight away never moves past its first status text.
        assertEquals("正在扫描", text(counting.get(), R.id.tv_status));
        // No closed screen started another activity later.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void boostScreenShowsTheMemoryInUseFromTheLastRefresh() {
        setMemory(4L << 30, 1L << 30);
        // refresh stores the memory figures that the boost screen reads; 4 GB total minus 1 GB
        // free gives 3.0 GB in use.
        CleanerManager.getInstance().refresh(app);
        ActivityController<BoostActivity> boost = Robolectric.buildActivity(BoostActivity.class).create().start().resume();
        assertEquals("3.0", text(boost.get(), R.id.tv_value));
        assertEquals("GB", text(boost.get(), R.id.tv_value_unit));
        assertEquals("手机加速", text(boost.get(), R.id.toolbar_title));
        // While open, the boost screen holds the scan screen's running flag, and destroying it
        // clears the flag.
        assertEquals(1, ScanRamActivity.runningFlag);
        boost.destroy();
        assertEquals(0, ScanRamActivity.runningFlag);
    }
}
