/*
 * Process-wide handler for uncaught exceptions, kept as one shared instance. install registers it
 * as the default handler and remembers the handler it replaced. On a crash it logs the throwable
 * and writes a serialized CrashReport to a crash file in the app files directory. It then hands
 * the crash to the remembered handler or the class-load default, or kills the process when neither
 * is usable. An optional CrashInterceptor can end handling at two points, and nothing is written
 * to disk until setContext has been given a non-null Context.
 */
package com.fentenix.trace;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fentenix.core.AppGlobal;
import com.fentenix.trace.report.CrashReport;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * <pre>
 * 异常处理
 * </pre>
 *
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Captured once when the class loads, before install can replace it, and used only when
     * install recorded no usable previous handler.
     */
    private static final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    /**
     * shouldSkip is asked first and ends handling before anything is logged; shouldSkipExit is
     * asked after the report is written and ends handling before the hand-off or the process kill.
     */
    public static interface CrashInterceptor {
        boolean shouldSkip();

        boolean shouldSkipExit();
    }

    private volatile Thread.UncaughtExceptionHandler previousHandler;
    /**
     * Set on the first crash and never reset, so every later uncaught exception in the process
     * returns at once.
     */
    private volatile boolean handlingCrash = false;
    private Context context = null;
    private static CrashHandler instance = new CrashHandler();
    private File crashFile = null;
    private volatile CrashInterceptor interceptor;

    private CrashHandler() {
    }

    public final void install() {
        // Checked again under the lock so two racing calls cannot record this handler as its own
        // previous one.
        if (this != Thread.getDefaultUncaughtExceptionHandler()) {
            synchronized (this) {
                Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

                if (this != handler) {
                    previousHandler = handler;
                    Thread.setDefaultUncaughtExceptionHandler(this);
                }
            }
        }
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable e) {
        if (handlingCrash) {
            return;
        }

        handlingCrash = true;
        handleCaughtException(thread, e);
    }

    private void handleCaughtException(Thread thread, Throwable e) {
        // Any throwable from the interceptor, logging or file steps is swallowed, so the hand-off
        // below still runs.
        try {
            CrashInterceptor interceptor = this.interceptor;

            if (interceptor != null && interceptor.shouldSkip()) {
                return;
            }

            Log.d("UncaughtExceptionManager", "message:" + e.getMessage());
            Log.d("UncaughtExceptionManager", "Cause:" + e.getCause());
            Log.d("UncaughtExceptionManager", "summary:" + e.toString());
            Log.d("UncaughtExceptionManager", "LocalizedMessage:" + e.getLocalizedMessage());
            String stackTrace = formatStack(e, 0);
            Log.d("UncaughtExceptionManager", "stackTrace:" + stackTrace);
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
            String msg = String.format(Locale.US,
                    "****************\ndate:%s\nstack:\n%s\n",
                    format.format(new Date()), stackTrace);
            // The report carries the summary string, the epoch milliseconds as text and the
            // formatted stack; its serialized form is what reaches the file.
            CrashReport report = new CrashReport(e.toString(),
                    System.currentTimeMillis() + "",
                    stackTrace);
            this.writeToFile(report.serialize());

            if (interceptor != null && interceptor.shouldSkipExit()) {
                return;
            }
        } catch (Throwable t) {
            // ignore
        }

        boolean crashHandled = false;

        try {
            Thread.UncaughtExceptionHandler handler;
            // Prefers the handler replaced by install, then the one captured at class load; either
            // is passed over if it is this instance, which would recurse. If the chosen handler
            // itself throws, the process is killed.
            if ((handler = previousHandler) != null && handler != this) {
                // 优先交给之前的处理器
            } else if (defaultHandler != null && defaultHandler != this) {
                handler = defaultHandler;
            } else {
                handler = null;
            }

            if (handler != null && handler != this) {
                handler.uncaughtException(thread, e);
                crashHandled = true;
            }
        } catch (Throwable t) {
            killProcess();
            return;
        }

        if (!crashHandled) {
            killProcess();
        }
    }

    /**
     * 终止进程
     */
    private static void killProcess() {
        // System.exit runs only if killing the own pid has not already ended the process.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }

    /**
     * 格式化异常信息
     */
    private static String formatStack(Throwable ex, int num) {
        // Gathers the frames of ex and of each cause, with a "cause by:" line between them. It
        // stops after four throwables when started at 0, or once more than 100 lines are gathered;
        // the line count is checked only between throwables. Example: a chain of two with 5 frames
        // each gives 5 + 1 + 5 = 11 lines, each ending in a newline.
        List<String> dataList = new ArrayList<>();

        while (ex != null && num <= 3 && dataList.size() <= 100) {
            num++;
            StackTraceElement[] elements = ex.getStackTrace();

            if (elements != null) {
                for (StackTraceElement el : elements) {
                    dataList.add(el.toString());
                }
            }

            ex = ex.getCause();

            if (ex != null) {
                dataList.add("cause by:" + ex);
            } else {
                StringBuffer buff = new StringBuffer();
                for (String str : dataList) {
                    buff.append(str).append("\n");
                }

                return buff.toString();
            }
        }

        // If the chain is cut off by either limit, the part gathered so far is returned.
        return dataList.isEmpty() ? null : TextUtils.join("\n", dataList) + "\n";
    }

    /**
     * 写入文件
     */
    private synchronized void writeToFile(String msg) {
        // Without setContext, or for a blank message, nothing is written.
        if (this.context == null || msg == null || msg.trim().length() <= 0) {
            return;
        }

        // The file lies in the app files directory, yet writing still needs external storage to be
        // mounted.
        if (android.os.Environment.getExternalStorageState()
                .equals(android.os.Environment.MEDIA_MOUNTED)) {
            File crashFile = createCrashFile();

            if (crashFile == null) {
                return;
            }

            FileOutputStream fos = null;

            try {
                if (!crashFile.exists()) {
                    if (crashFile.getParentFile() != null) {
                        crashFile.getParentFile().mkdirs();
                    }

                    crashFile.createNewFile();
                }

                try {
                    // Appends while the file is under 2 KB; once it reaches 2 KB the next report
                    // truncates it, so the file keeps only reports written since it last crossed
                    // that size.
                    if (crashFile.length() < 2 * 1024) {
                        fos = new FileOutputStream(crashFile, true);
                    } else {
                        fos = new FileOutputStream(crashFile, false);
                    }

                    fos.write(msg.getBytes("UTF-8"));
                    fos.flush();
                    fos.close();
                    fos = null;
                } catch (Throwable t) {
                    Log.e("UncaughtExceptionManager", "write to file fail!",
                            t);
                } finally {
                    if (fos != null) {
                        fos.close();
                        fos = null;
                    }
                }

            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

    }

    public final void setContext(Context ctx) {
        context = ctx;
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * 构造异常日志文件路径
     */
    private File createCrashFile() {
        if (this.crashFile == null) {
            try {
                // Resolved once and cached; if AppGlobal throws, the field stays null and
                // writeToFile skips the write.
                this.crashFile = new File(AppGlobal.getFilesDir(),
                        "/demopay_crash.txt");
            } catch (Exception e) {
                // ignore
            }
        }

        return this.crashFile;
    }

    /**
     * 获取异常日志文件
     */
    public final File getCrashFile() {
        if (this.crashFile == null) {
            this.crashFile = this.createCrashFile();
        }

        return this.crashFile;
    }
}
