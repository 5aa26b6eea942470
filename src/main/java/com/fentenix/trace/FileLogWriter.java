/*
 * Buffered file sink that accepts formatted log lines from any thread while a dedicated
 * HandlerThread does the disk work. Lines go into one of two LogBuffers. On a timer, or sooner
 * when the active buffer fills, the worker swaps the buffers under the object lock and writes the
 * full one to the current log file while holding a file lock. The file is asked of LogFileConfig
 * on each flush, so day changes and size splits switch files between flushes. Fifteen seconds
 * after construction the worker also prunes expired log directories once.
 */
package com.fentenix.trace;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.fentenix.trace.util.LogBuffer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

/**
 * <pre>
 * 日志文件写入工具
 * </pre>
 */
public final class FileLogWriter extends AbstractTracer implements Handler.Callback {
    private static final int MSG_FLUSH = 0x00000400;

    private LogFileConfig config;
    private File logFile;
    private FileOutputStream stream;
    private char[] buffer;
    /**
     * writeBuffer and flushBuffer point at the two different buffers; only the swap in
     * handleMessage changes them, under the same lock emit appends under.
     */
    private volatile LogBuffer frontBuffer;
    private volatile LogBuffer backBuffer;
    private volatile LogBuffer writeBuffer;
    private volatile LogBuffer flushBuffer;
    /**
     * Keeps a flush message from starting a second flush while one is still running on the worker.
     */
    private volatile boolean flushing = false;
    // 工作线程
    private HandlerThread workerThread;
    // 工作线程的Handler
    private Handler handler;

    public FileLogWriter(LogFileConfig config) {
        this(LogFormatter.DEFAULT, config);
    }

    private FileLogWriter(LogFormatter formatter, LogFileConfig config) {
        super(formatter);
        this.config = config;
        this.frontBuffer = new LogBuffer();
        this.backBuffer = new LogBuffer();
        this.writeBuffer = frontBuffer;
        this.flushBuffer = backBuffer;
        this.buffer = new char[config.getBufferSize()];
        this.openStream();
        this.workerThread = new HandlerThread(config.getTag(), config.getMaxFiles());

        if (workerThread != null)
            this.workerThread.start();

        if (this.workerThread.isAlive())
            this.handler = new Handler(this.workerThread.getLooper(), this);

        // Starts the periodic flush; each flush schedules the next one.
        this.scheduleFlush();
        this.handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                FileLogWriter.this.getConfig().deleteExpired();
            }
        }, 15000);
    }

    @Override
    protected final void emit(Thread thread, long time, String tag, String msg) {
        // Appends under the lock of the buffer swap, so no line lands in a buffer being flushed.
        synchronized (this) {
            this.writeBuffer.append(this.getFormatter().format(thread, time, tag, msg));
        }

        // When the buffer reaches the configured size (512 with the preset config), the pending
        // timed flush is dropped and an immediate one is sent; handleMessage then schedules a
        // fresh timed flush.
        if (this.writeBuffer.size() >= this.config.getBufferSize()) {
            if (this.handler.hasMessages(MSG_FLUSH)) {
                this.handler.removeMessages(MSG_FLUSH);
            }

            this.handler.sendEmptyMessage(MSG_FLUSH);
        }
    }

    public final boolean handleMessage(Message msg) {
        int what = msg.what;

        switch (what) {
            case MSG_FLUSH:
                // Flushes run only on the worker thread; a message that arrives while flushing is
                // set only reschedules.
                if (Thread.currentThread() == workerThread && !flushing) {
                    flushing = true;

                    synchronized (this) {
                        if (writeBuffer == frontBuffer) {
                            writeBuffer = backBuffer;
                            flushBuffer = frontBuffer;
                        } else {
                            writeBuffer = frontBuffer;
                            flushBuffer = backBuffer;
                        }
                    }

                    FileLock lock = null;
                    FileOutputStream stream = null;

                    try {
                        // openStream may switch to a new file here; a null stream means the open
                        // failed, and the clear below then drops the buffered lines.
                        if ((stream = openStream()) != null) {
                            FileChannel fc = stream.getChannel();
                            // The exclusive channel lock keeps other processes that lock the same
                            // file from interleaving their writes.
                            lock = fc.lock();
                            OutputStreamWriter writer = new OutputStreamWriter(stream);
                            flushBuffer.writeTo(writer, buffer);
                        }
                    } catch (Exception e) {
                        // ignore
                    } finally {
                        if (lock != null) {
                            try {
                                lock.release();
                            } catch (Exception e) {
                                // ignore
                            }
                        }
                        // Cleared even when writing failed, so a failed flush loses its lines
                        // instead of retrying them.
                        flushBuffer.clear();
                    }

                    flushing = false;
                }

                scheduleFlush();
                break;
        }

        return true;
    }

    private void scheduleFlush() {
        this.handler.sendEmptyMessageDelayed(MSG_FLUSH, config.getFlushInterval());
    }

    /**
     * 打开文件流
     */
    private FileOutputStream openStream() {
        boolean recreate = false;
        File newLogFile = config.getCurrentFile();

        // A file that was deleted or made read-only since it was opened forces a reopen, even when
        // the config still names the same file.
        if (this.logFile != null && (!this.logFile.exists() || !this.logFile.canWrite())) {
            recreate = true;
        }

        // Also reopens when the config now names a different file, such as a new day's directory
        // or a split to the next index.
        if (recreate || newLogFile != null && !newLogFile.equals(this.logFile)) {
            this.logFile = newLogFile;

            try {
                if (this.stream != null) {
                    this.stream.flush();
                    this.stream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                this.stream = new FileOutputStream(this.logFile, true);
            } catch (IOException e) {
                return null;
            }
        }

        return this.stream;
    }

    public final LogFileConfig getConfig() {
        return config;
    }
}
