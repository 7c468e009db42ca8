/*
 * Checks the cache-path database: two rows for different packages are inserted with raw SQL on a
 * worker thread, and the DAO lookup by package must return only the matching row. A lookup with a
 * null package must come back empty.
 */
package vip.qufenqian.cleaner.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PathDatabaseTest {

    /**
     * Runs the job on a new single-thread executor and blocks until it returns, so the database
     * work is done off the main thread.
     */
    private static <T> T offMain(Callable<T> job) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(job).get();
        } finally {
            // Shuts the executor down even if the job fails, so its thread does not outlive the
            // call.
            executor.shutdown();
        }
    }

    @Test
    public void findByPackageReturnsOnlyThatPackagesPaths() throws Exception {
        final PathDatabase db = PathDatabase.getInstance(RuntimeEnvironment.getApplication());
        List<CachePath> found = offMain(() -> {
            SupportSQLiteDatabase sql = db.getOpenHelper().getWritableDatabase();
            sql.execSQL("INSERT INTO cache (package, cn_name, en_name, filepath) VALUES (?, ?, ?, ?)",
                    new Object[]{"com.example.a", "甲", "A", "/Android/data/com.example.a/tmp"});
            sql.execSQL("INSERT INTO cache (package, cn_name, en_name, filepath) VALUES (?, ?, ?, ?)",
                    new Object[]{"com.example.b", "乙", "B", "/b/cache"});
            return db.cacheDao().findByPackage("com.example.a");
        });
        assertEquals(1, found.size());
        assertEquals("com.example.a", found.get(0).getPackageName());
        assertEquals("/Android/data/com.example.a/tmp", found.get(0).getFilePath());
        // A null package matches no row, so the lookup returns an empty list rather than failing.
        assertTrue(offMain(() -> db.cacheDao().findByPackage(null)).isEmpty());
    }
}
