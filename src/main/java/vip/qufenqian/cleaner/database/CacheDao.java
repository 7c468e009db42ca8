/*
 * Room query interface that returns the cache-table rows whose package column equals the given
 * name.
 */
package vip.qufenqian.cleaner.database;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

@Dao
public interface CacheDao {
    @Query("SELECT * FROM cache WHERE package = :packageName")
    List<CachePath> findByPackage(String packageName);
}
