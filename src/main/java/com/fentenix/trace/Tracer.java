/*
 * Front door for SDK logging: trace sends each message to an optional file writer and to Logcat.
 * Each of these sinks has its own switch, and a master switch gates both. The static block chooses
 * the log root once at class load and builds two file configs on it.
 */
package com.fentenix.trace;

import android.os.Environment;

import com.fentenix.core.AppGlobal;
import com.fentenix.trace.util.StorageProbe;
import com.fentenix.trace.util.StorageStats;

import java.io.File;

/**
 * <pre>
 * 日志输出工具
 * </pre>
 **/
public class Tracer {
    // SDK内部调用的log目录
    public static String logDir = "demopay" + File.separator + "logs";

    // 日志是否写入外部存储
    public static boolean preferExternal = false;

    public static int maxFileBytes = 8 * 1024 * 1024;

    // 可用空间大于此值的存储才会被用作日志目录
    public static long minFreeBytes = 16 * 1024 * 1024;

    protected static final LogFileConfig externalLog;
    protected static final LogFileConfig internalLog;
    private static Tracer sTracer = null;

    static {
        String logDir = Tracer.logDir + File.separator + AppGlobal.getPackageName();
        StorageStats external = StorageProbe.getExternalStorage();
        StorageStats internal = StorageProbe.getInternalStorage();
        File root = null;

        // External storage is chosen when it has more than 16 MB free, otherwise internal storage
        // with more than 16 MB free. If neither probe returns stats, internal storage is used
        // without a space check. When a probe returns stats but no storage qualifies, root stays
        // null.
        if (external != null) {
            if (external.getAvailableBytes() > minFreeBytes) {
                root = new File(Environment.getExternalStorageDirectory(), logDir);
                preferExternal = true;
            } else if (internal != null) {
                if (internal.getAvailableBytes() > minFreeBytes) {
                    preferExternal = false;
                    root = new File(AppGlobal.getFilesDir(), logDir);
                }
            }
        } else if (internal != null) {
            if (internal.getAvailableBytes() > minFreeBytes) {
                preferExternal = false;
                root = new File(AppGlobal.getFilesDir(), logDir);
            }
        } else {
            // 无法获取存储信息时使用内部存储
            root = new File(AppGlobal.getFilesDir(), logDir);
        }

        externalLog = new LogFileConfig(root, "DEMOPAY.ui.File.Tracer", ".ui.demopaylog");
        internalLog = new LogFileConfig(root, "DEMOPAY.File.Tracer", ".demopaylog");
    }

    public static void setTracer(Tracer tracer) {
        sTracer = tracer;
    }

    // 日志文件写入器
    protected FileLogWriter writer;

    // 总开关
    private volatile boolean enabled = true;

    // 文件日志写入开关
    private volatile boolean writerEnabled = true;

    // Logcat日志写入开关
    private volatile boolean logcatEnabled = true;

    public final void trace(final String tag, final String msg) {
        if (!enabled) {
            return;
        }

        // writer is null in a plain Tracer; subclasses such as FileTracer assign it.
        if (writerEnabled && writer != null) {
            writer.dispatch(Thread.currentThread(), System.currentTimeMillis(), tag, msg);
        }

        if (logcatEnabled) {
            // Each sink takes its own timestamp, so the two outputs can differ by a few
            // milliseconds.
            LogcatTracer.INSTANCE.dispatch(Thread.currentThread(), System.currentTimeMillis(), tag, msg);
        }
    }
}
