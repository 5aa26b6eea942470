package com.fentenix.trace;

import com.fentenix.core.DateFormats;

/**
 * <pre>
 * 日志格式
 * </pre>
 */
public class LogFormatter {
    public static final LogFormatter DEFAULT = new LogFormatter();

    /**
     * One line: time, thread, tag and message, for example
     * "2024-05-01 12:00:00.123 [main] PayProvider: Unknown URI ...".
     */
    public String format(Thread thread, long time, String tag, String msg) {
        StringBuilder sb = new StringBuilder();
        sb.append(DateFormats.get("yyyy-MM-dd HH:mm:ss.SSS").format(time));
        // A null thread gives empty brackets, "[] ", so the fields keep their order.
        sb.append(" [").append(thread == null ? "" : thread.getName()).append("] ");
        // The trailing newline keeps one entry per line when entries are appended.
        sb.append(tag).append(": ").append(msg).append('\n');
        return sb.toString();
    }
}
