/*
 * Closes an InputStream, OutputStream, Reader, Writer or RandomAccessFile. It returns true only
 * when the close call completed; null, any other type and an IOException from close all give
 * false.
 */
package com.fentenix.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.Writer;

public final class IoUtils {
	public static boolean closeQuietly(final Object o) {
		if (o == null) {
			return false;
		}
		try {
			if (o instanceof InputStream) {
				((InputStream) o).close();
				return true;
			}
			if (o instanceof OutputStream) {
				((OutputStream) o).close();
				return true;
			}
			if (o instanceof Reader) {
				((Reader) o).close();
				return true;
			}
			if (o instanceof Writer) {
				((Writer) o).close();
				return true;
			}
			if (o instanceof RandomAccessFile) {
				((RandomAccessFile) o).close();
				return true;
			}
			return false;
		} catch (IOException ex) {
			return false;
		}
	}
}
