/*
 * Describes where and how log files are kept: one subdirectory per day named yyyy-MM-dd under
 * rootDir, each holding files named by a numeric index plus the suffix. getCurrentFile picks
 * today's file to write. It rolls over to the next index when the newest file grows too big and
 * deletes the lowest indexes beyond the daily limit. deleteExpired removes day directories older
 * than the retention period, and the writer reads buffer size, flush interval and tag from here.
 */
package com.fentenix.trace;

import com.fentenix.core.AppGlobal;
import com.fentenix.core.DateFormats;
import com.fentenix.core.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;

/**
 * <pre>
 * 日志文件配置
 * </pre>
 *
 */
public final class LogFileConfig {
    private String tag = "Tracer.File";
    private File rootDir;
    private int maxFileBytes = Integer.MAX_VALUE;
    private int maxFilesPerDay = Integer.MAX_VALUE;
    private int maxFiles = 10;
    // 文件后缀
    private String suffix = ".log";
    private int bufferSize = 4096;
    private long flushInterval = 10000;
    private long retentionMs = Long.MAX_VALUE;

    /**
     * 根据日志文件名获取时间戳
     *
     * @param f 日志文件
     */
    public static long parseDateMillis(File f) {
        // A name that does not parse as yyyy-MM-dd yields -1, which the directory filter rejects.
        try {
            return DateFormats.get("yyyy-MM-dd").parse(f.getName()).getTime();
        } catch (Exception e) {
            // ignore
        }

        return -1;
    }

    public LogFileConfig(File rootDir, String tag, String suffix) {
        this.rootDir = rootDir;
        this.maxFilesPerDay = 24;
        this.maxFileBytes = 512 * 1024;
        this.bufferSize = 512;
        this.tag = tag;
        this.flushInterval = 10 * 1000;
        this.maxFiles = 10;
        this.suffix = suffix;
        // Seven days is 604,800,000 ms, which still fits the int arithmetic on the right.
        this.retentionMs = 7 * 24 * 60 * 60 * 1000; // 7 days
    }

    public final File getCurrentFile() {
        long millis = System.currentTimeMillis();
        // Creates today's directory on every call, so the first flush of a day makes it.
        File dir = new File(this.rootDir, DateFormats.get("yyyy-MM-dd").format(millis));
        dir.mkdirs();
        return pickLogFile(dir);
    }

    private File pickLogFile(File dir) {
        File[] logFiles = dir.listFiles(fileFilter);

        // An empty or unreadable directory starts at index 1.
        if (logFiles == null || logFiles.length == 0) {
            return new File(dir, "1" + suffix);
        }

        Arrays.sort(logFiles, fileOrder);

        File picked = logFiles[logFiles.length - 1];
        // deleteNum counts the lowest indexes above the daily limit; in debug builds the limit is
        // unbounded, deleteNum is negative and nothing is deleted.
        int count = AppGlobal.isDebug() ? Integer.MAX_VALUE : maxFilesPerDay, deleteNum = logFiles.length - count;

        // 当前日志文件大小超过maxFileBytes时，拆分成新文件
        if ((int) picked.length() > maxFileBytes) {
            // Example: with files 1 to 24 and file 24 over 512 KB, the new file is 25 and
            // deleteNum goes from 0 to 1, so file 1 is deleted.
            picked = new File(dir, ((parseIndex(picked) + 1) + suffix));
            deleteNum++;
        }

        for (int i = 0; i < deleteNum; i++) {
            logFiles[i].delete();
        }

        return picked;
    }

    /**
     * 删除过期日志文件
     */
    public final void deleteExpired() {
        if (rootDir == null) {
            return;
        }

        File[] logDirs = rootDir.listFiles(dirFilter);

        if (logDirs == null) {
            return;
        }

        for (File f : logDirs) {
            long millis = LogFileConfig.parseDateMillis(f);

            // A directory dated eight days back exceeds the seven-day retention and is deleted
            // with its files.
            if (System.currentTimeMillis() - millis > retentionMs) {
                FileUtils.delete(f);
            }
        }
    }

    private static FileFilter dirFilter = new FileFilter() {
        @Override
        public final boolean accept(File file) {
            if (!file.isDirectory()) {
                return false;
            }

            long time = LogFileConfig.parseDateMillis(file);

            if (time > 0) {
                return true;
            } else {
                return false;
            }
        }
    };

    /**
     * Accepts files that end with this config's suffix and have a numeric prefix before the first
     * dot, such as 3.demopaylog.
     */
    private FileFilter fileFilter = new FileFilter() {
        @Override
        public final boolean accept(File file) {
            if (!file.getName().endsWith(getSuffix())) {
                return false;
            }

            int idx = LogFileConfig.parseIndex(file);

            if (idx != -1) {
                return true;
            } else {
                return false;
            }
        }
    };

    private Comparator fileOrder = new Comparator() {
        @Override
        public final int compare(Object o1, Object o2) {
            File f1 = (File) o1;
            File f2 = (File) o2;
            int i1 = LogFileConfig.parseIndex(f1);
            int i2 = LogFileConfig.parseIndex(f2);
            // Orders by index ascending, so the newest file sorts last.
            return i1 - i2;
        }
    };

    /**
     * Reads the digits before the first dot: 12.ui.demopaylog gives 12, while a name with no dot
     * or a non-numeric prefix gives -1.
     */
    private static int parseIndex(File f) {
        try {
            String name = f.getName();
            int i = name.indexOf('.');
            return Integer.parseInt(name.substring(0, i));
        } catch (Exception e) {
            return -1;
        }
    }

    public final String getTag() {
        return tag;
    }

    public final int getBufferSize() {
        return bufferSize;
    }

    public final long getFlushInterval() {
        return flushInterval;
    }

    public final int getMaxFiles() {
        return maxFiles;
    }

    public final String getSuffix() {
        return suffix;
    }
}
