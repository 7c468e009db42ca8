package vip.qufenqian.cleaner.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import vip.qufenqian.cleaner.database.CacheDao;
import vip.qufenqian.cleaner.database.CachePath;
import vip.qufenqian.cleaner.database.PathDatabase;
import vip.qufenqian.cleaner.manager.callback.CleanCallback;
import vip.qufenqian.cleaner.manager.callback.ScanCallback;
import vip.qufenqian.cleaner.manager.scan.ScanCallbacks;
import vip.qufenqian.cleaner.util.StorageUtils;

/**
 * Memory figures and the memory boost from ActivityManager; the junk scan and clean over each installed app's
 * cache folders (the path database's rows plus "/Android/data/&lt;package&gt;/cache", under the external
 * storage root). Scans and cleans run one after another on one worker thread.
 */
public class CleanManager {
    private static final CleanManager INSTANCE = new CleanManager();

    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "CleanManager");
        t.setDaemon(true);
        return t;
    });
    private Context context;
    private ActivityManager.MemoryInfo memoryInfo;
    private volatile List<CachePath> cachePaths = new ArrayList<>();
    private volatile long junkSize;

    public static CleanManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        getMemoryInfo(context);
    }

    /**
     * Reads the memory figures again; getUsedMemory answers from them.
     */
    public ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        this.context = context.getApplicationContext();
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        memoryInfo = info;
        return info;
    }

    /**
     * Bytes in use at the last reading, 0 before any.
     */
    public long getUsedMemory() {
        ActivityManager.MemoryInfo info = memoryInfo;
        return info == null ? 0 : info.totalMem - info.availMem;
    }

    /**
     * The memory boost: kills the running processes of other apps that are in the background.
     */
    public void scan(Context context, ScanCallbacks.Callback callback) {
        getMemoryInfo(context);
        long before = getUsedMemory();
        ActivityManager am = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance < ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE || process.pkgList == null) {
                    continue;
                }
                for (String pkg : process.pkgList) {
                    if (!pkg.equals(this.context.getPackageName())) {
                        am.killBackgroundProcesses(pkg);
                    }
                }
            }
        }
        getMemoryInfo(context);
        if (callback != null) {
            callback.onScanFinished(before - getUsedMemory());
        }
    }

    /**
     * The junk scan, on the worker thread. Each installed app's existing cache folders are measured; the
     * results are kept for getCachePaths.
     */
    public void scan(Context context, ScanCallback callback) {
        this.context = context.getApplicationContext();
        final Context appContext = this.context;
        worker.execute(() -> {
            List<ApplicationInfo> apps = appContext.getPackageManager().getInstalledApplications(0);
            CacheDao dao = PathDatabase.getInstance(appContext).cacheDao();
            String root = Environment.getExternalStorageDirectory().getAbsolutePath();
            List<CachePath> found = new ArrayList<>();
            long total = 0;
            for (int i = 0; i < apps.size(); i++) {
                String pkg = apps.get(i).packageName;
                List<CachePath> paths = new ArrayList<>(dao.findByPackage(pkg));
                paths.add(new CachePath(pkg));
                long appSize = 0;
                for (CachePath path : paths) {
                    path.setFilePath(root + path.getFilePath());
                    if (StorageUtils.fileExists(path.getFilePath())) {
                        path.setSize(sizeOf(new File(path.getFilePath())));
                        appSize += path.getSize();
                        found.add(path);
                    }
                }
                total += appSize;
                callback.onProgress((i + 1) * 100 / apps.size(), paths.get(paths.size() - 1).getFilePath(), total);
                if (appSize > 0) {
                    callback.onAppFound(pkg, appSize, true);
                }
            }
            cachePaths = found;
            junkSize = total;
            callback.onScanComplete(total);
        });
    }

    /**
     * The last junk scan's existing folders, each with its package and size.
     */
    public List<CachePath> getCachePaths() {
        return cachePaths;
    }

    public void setJunkSize(long junkSize) {
        this.junkSize = junkSize;
    }

    /**
     * Deletes the folders' contents on the worker thread, then reports the bytes freed and starts the
     * countdown, also for an empty list.
     */
    public void clean(List<CachePath> paths, CleanCallback callback) {
        final List<CachePath> toDelete = new ArrayList<>(paths);
        worker.execute(() -> {
            long freed = 0;
            for (CachePath path : toDelete) {
                File file = new File(path.getFilePath());
                freed += file.isDirectory() ? deleteContents(file) : delete(file);
                callback.onCleanProgress(freed);
            }
            List<CachePath> left = new ArrayList<>(cachePaths);
            left.removeAll(toDelete);
            cachePaths = left;
            callback.onSizeReported(freed);
            callback.startCountdown();
        });
    }

    private static long sizeOf(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static long deleteContents(File dir) {
        long freed = 0;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                freed += child.isDirectory() ? deleteContents(child) : 0;
                freed += delete(child);
            }
        }
        return freed;
    }

    /**
     * Deletes a file or an emptied folder; returns the bytes freed.
     */
    private static long delete(File file) {
        long length = file.isDirectory() ? 0 : file.length();
        return file.delete() ? length : 0;
    }
}
