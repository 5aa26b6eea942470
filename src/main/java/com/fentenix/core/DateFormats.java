/*
 * Hands out one SimpleDateFormat per pattern, cached in a map owned by the calling thread, so a
 * returned instance belongs to that thread and should not be shared.
 */
package com.fentenix.core;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

public final class DateFormats {
	/**
	 * SimpleDateFormat is not thread-safe, so each thread keeps its own instance per pattern.
	 */
	private static final ThreadLocal<HashMap<String, SimpleDateFormat>> formats = new ThreadLocal<HashMap<String, SimpleDateFormat>>() {
		@Override
		protected HashMap<String, SimpleDateFormat> initialValue() {
			return new HashMap<String, SimpleDateFormat>();
		}
	};

	public static SimpleDateFormat get(String pattern) {
		HashMap<String, SimpleDateFormat> map = formats.get();
		SimpleDateFormat format = map.get(pattern);
		// The first request for a pattern on this thread builds it with the US locale, and later
		// calls reuse it.
		if (format == null) {
			format = new SimpleDateFormat(pattern, Locale.US);
			map.put(pattern, format);
		}
		return format;
	}
}
