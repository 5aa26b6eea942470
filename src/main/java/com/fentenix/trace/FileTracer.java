/*
 * Lazily created singleton that logs through a FileLogWriter on the internal log config; creating
 * it also makes it the global Tracer.
 */
package com.fentenix.trace;

/**
 * <pre>
 * SDK内部输出日志到文件的入口。
 * </pre>
 **/
public final class FileTracer extends Tracer {
    private static volatile FileTracer instance = null;

    /**
     * Double-checked locking on the volatile field builds the instance once, even under concurrent
     * first calls.
     */
    private static FileTracer getInstance() {
        if (null == instance) {
            synchronized (FileTracer.class) {
                if (null == instance) {
                    instance = new FileTracer();
                }
            }
        }

        return instance;
    }

    public static void log(String tag, String msg) {
        getInstance().trace(tag, msg);
    }

    protected FileTracer() {
        this.writer = new FileLogWriter(Tracer.internalLog);
        Tracer.setTracer(this);
    }
}
