/*
 * Singleton sink that writes each dispatched message to Logcat at error level, with the tag
 * unchanged and no formatting.
 */
package com.fentenix.trace;

import android.util.Log;

/**
 * <pre>
 * 输出到Logcat工具
 * </pre>
 */
public final class LogcatTracer extends AbstractTracer {
    public static final LogcatTracer INSTANCE = new LogcatTracer();

    @Override
    protected final void emit(Thread thread, long time, String tag, String msg) {
        Log.e(tag, msg, null);
    }
}
