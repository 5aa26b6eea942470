/*
 * Base for log sinks: dispatch passes a message to the subclass's emit only while the enabled flag
 * is true and bit 0x10 of the level mask is set. With the mask at 63 that bit is set. Subclasses
 * read their line formatter through getFormatter.
 */
package com.fentenix.trace;

/**
 * <pre>
 * 抽象日志
 * </pre>
 **/
public abstract class AbstractTracer {
    private volatile int levelMask = 63;
    private volatile boolean enabled = true;
    private LogFormatter formatter = LogFormatter.DEFAULT;

    protected abstract void emit(Thread thread, long time, String tag, String msg);

    public AbstractTracer() {
        this(LogFormatter.DEFAULT);
    }

    public AbstractTracer(LogFormatter formatter) {
        this.formatter = formatter;
    }

    public final void dispatch(Thread t, long time, String tag, String msg) {
        boolean matched = (levelMask & 0x10) == 0x10;

        if (enabled && matched) {
            emit(t, time, tag, msg);
        }
    }

    public final LogFormatter getFormatter() {
        return formatter;
    }
}
