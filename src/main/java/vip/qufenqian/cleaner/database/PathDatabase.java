/*
 * A Room database over the cache table, at schema version 2, reached through one process-wide
 * instance built on first use.
 */
package vip.qufenqian.cleaner.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = {CachePath.class}, version = 2, exportSchema = false)
public abstract class PathDatabase extends RoomDatabase {
    public abstract CacheDao cacheDao();

    private static volatile PathDatabase instance = null;

    // Uses double-checked locking on a volatile field, so concurrent first callers share one
    // build. The application context is used so that no Activity passed in is held for the life of
    // the process.
    public static PathDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (PathDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), PathDatabase.class, "filepath.db")
                            .addCallback(new CachePathRows(context.getApplicationContext()))
                            .build();
                }
            }
        }
        return instance;
    }
}
