/*
 * A row of the cache table that pairs a package name with a file path. It also holds a size that
 * lives only in memory, because the field is @Ignore. Room fills rows through the five-argument
 * constructor, while the one-argument constructor builds a default path from the package name.
 */
package vip.qufenqian.cleaner.database;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;

@Entity(tableName = "cache")
public class CachePath {


    @ColumnInfo(name = "package")
    private String packageName;
    @ColumnInfo(name = "filepath")
    private String filePath;

    /**
     * This is not a column, so it is 0 until setSize is called.
     */
    @Ignore
    private long size;

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public CachePath(@NonNull int _id, String packageName, String cnName, String enName, String filePath) {

        this.packageName = packageName;
        this.filePath = filePath;
    }

    @Ignore
    public CachePath(String packageName) {
        this.packageName = packageName;
        // For example, package "com.example.app" gives "/Android/data/com.example.app/cache". A
        // null package gives "/Android/data/null/cache" through string concatenation.
        this.filePath = "/Android/data/" + this.packageName + "/cache";
    }
}
