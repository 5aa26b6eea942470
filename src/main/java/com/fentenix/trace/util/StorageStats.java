/*
 * Holds a folder and reports how many bytes this app can still write on the volume that holds it.
 */
package com.fentenix.trace.util;

import java.io.File;

/**
 * <pre>
 * 存储空间信息
 * </pre>
 */
public final class StorageStats {
    private final File root;

    public StorageStats(File root) {
        this.root = root;
    }

    public long getAvailableBytes() {
        return root.getUsableSpace();
    }
}
