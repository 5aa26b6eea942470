/*
 * Wraps android.util.Log and drops every message unless DEBUG_MODEL is true; the one-argument
 * overloads log under the tag "UserSdk".
 */
package com.selrovan.usersdk;

import android.util.Log;

public class LogUtils {
	
	/**
	 * Static and mutable, so changing it affects every later call, including HttpManager's request
	 * logging.
	 */
	public static boolean DEBUG_MODEL = false;
	
	public static void i(String tag, String msg) {
		if (DEBUG_MODEL) {
			Log.i(tag, msg);
		}
	}
	
	public static void i(String msg) {
		LogUtils.i("UserSdk", msg);
	}
	
	public static void d(String tag, String msg) {
		if (DEBUG_MODEL) {
			Log.d(tag, msg);
		}
	}
	
	public static void d(String msg) {
		LogUtils.d("UserSdk", msg);
	}
	
	public static void w(String tag, String msg) {
		if (DEBUG_MODEL) {
			Log.w(tag, msg);
		}
	}
	
	public static void e(String msg) {
		LogUtils.e("UserSdk", msg);
	}
	
	public static void e(String tag, String msg) {
		if (DEBUG_MODEL) {
			Log.e(tag, msg);
		}
	}

}
