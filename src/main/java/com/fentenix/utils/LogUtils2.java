/*
 * Thin wrapper over android.util.Log that drops every message, errors included, unless DEBUG_MODEL
 * is true.
 */
package com.fentenix.utils;

import android.util.Log;

public class LogUtils2 {

	public static final String TAG = "FenteNix";

	/**
	 * Public and mutable, and read on each call, so setting it at run time turns logging on or off
	 * at once.
	 */
	public static boolean DEBUG_MODEL = false;

	public static void verbose(String msg) {
		if (DEBUG_MODEL) {
			Log.v(TAG, msg);
		}
	}

	public static void debug(String msg) {
		if (DEBUG_MODEL) {
			Log.d(TAG, msg);
		}
	}

	/**
	 * This form logs under the caller's tag, with the method name put before the message.
	 */
	public static void debug(String tag, String method, String msg) {
		if (DEBUG_MODEL) {
			Log.d(tag, method + " " + msg);
		}
	}

	public static void info(String msg) {
		if (DEBUG_MODEL) {
			Log.i(TAG, msg);
		}
	}

	public static void info(String tag, String method, String msg) {
		if (DEBUG_MODEL) {
			Log.i(tag, method + " " + msg);
		}
	}

	public static void error(String msg) {
		if (DEBUG_MODEL) {
			Log.e(TAG, msg);
		}
	}

	/**
	 * Same as debug(msg).
	 */
	public static void log(String msg) {
		LogUtils2.debug(msg);
	}

}
