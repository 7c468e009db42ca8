/*
 * A Room callback that runs only when the database file is first created. It reads the raw text
 * resource line by line and inserts each tab-separated pair into the cache table.
 */
package vip.qufenqian.cleaner.database;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import vip.qufenqian.netflowlibrary.R;

/**
 * Fills the new cache table from res/raw/cleaner_cache_paths.txt: one row a line, package and folder
 * (relative to the external storage root) separated by a tab.
 */
class CachePathRows extends RoomDatabase.Callback {
    private final Context context;

    CachePathRows(Context context) {
        this.context = context;
    }

    @Override
    public void onCreate(@NonNull SupportSQLiteDatabase db) {
        // try-with-resources closes the raw stream after the last line or on error.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(R.raw.cleaner_cache_paths), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] row = line.split("\t");
                // Lines that do not split into exactly two parts are skipped, blank lines
                // included. For example, "com.x\t/a" gives package com.x and path /a.
                if (row.length == 2) {
                    db.execSQL("INSERT INTO cache (package, filepath) VALUES (?, ?)", new Object[]{row[0], row[1]});
                }
            }
        } catch (IOException e) {
            // onCreate cannot throw IOException, so a read failure is wrapped as unchecked and
            // propagates out of the callback.
            throw new IllegalStateException(e);
        }
    }
}
