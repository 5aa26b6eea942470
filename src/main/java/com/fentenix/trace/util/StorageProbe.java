package com.fentenix.trace.util;

import android.os.Environment;

import com.fentenix.core.AppGlobal;

import java.io.File;

/**
 * <pre>
 * 查询外部、内部存储
 * </pre>
 */
public final class StorageProbe {

    /**
     * null when no external storage is mounted for writing.
     */
    public static StorageStats getExternalStorage() {
        // Only a writable mount counts. MEDIA_MOUNTED_READ_ONLY also returns null.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return new StorageStats(Environment.getExternalStorageDirectory());
    }

    /**
     * The storage of the app's files folder, where the internal logs go; the data folder before
     * the SDK has started.
     */
    public static StorageStats getInternalStorage() {
        File filesDir = AppGlobal.getFilesDir();
        // The fallback means this never returns null, unlike getExternalStorage.
        return new StorageStats(filesDir != null ? filesDir : Environment.getDataDirectory());
    }
}
