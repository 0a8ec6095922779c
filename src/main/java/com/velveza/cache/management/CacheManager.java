/*
 * Empties the internal cache directory, and optionally the external one, by depth-first deletion;
 * the directories themselves remain.
 */
package com.velveza.cache.management;

import android.content.Context;

import java.io.File;

public class CacheManager {

    /**
     * Deletes the app's cache folder contents (and the external cache too when withExternal).
     */
    public static void trimCache(Context context, boolean withExternal) {
        deleteContents(context.getCacheDir());
        if (withExternal) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    private static void deleteContents(File dir) {
        // A null directory or an unreadable listing ends quietly.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Children are deleted first because File.delete fails on a non-empty directory.
                deleteContents(file);
            }
            file.delete();
        }
    }
}
