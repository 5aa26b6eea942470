package com.fentenix.trace.util;

import java.io.IOException;
import java.io.Writer;

/**
 * <pre>
 * 日志缓冲区
 * </pre>
 */
public final class LogBuffer {
    private final StringBuilder builder = new StringBuilder();

    public synchronized void append(String str) {
        builder.append(str);
    }

    /**
     * Number of buffered characters.
     */
    public synchronized int size() {
        return builder.length();
    }

    /**
     * Writes the buffered characters through the given scratch array and flushes the writer.
     */
    public synchronized void writeTo(Writer writer, char[] buffer) throws IOException {
        int length = builder.length();
        // Copies in chunks of buffer.length. For example, 10000 chars through a 4096 array go as
        // 4096, 4096 and 1808. The array must not be empty, or offset never advances.
        for (int offset = 0; offset < length; offset += buffer.length) {
            int count = Math.min(buffer.length, length - offset);
            builder.getChars(offset, offset + count, buffer, 0);
            writer.write(buffer, 0, count);
        }
        writer.flush();
    }

    public synchronized void clear() {
        builder.setLength(0);
    }
}
