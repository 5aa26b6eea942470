/*
 * Keeps the session's request header, app info and player info in static fields set by init, which
 * also calls AppGlobal.init and hands the CrashHandler a context. start does nothing until
 * AppGlobal reports it is initialized; it then installs the crash handler and writes a record of
 * these values and device details to the file tracer. release writes the session id and elapsed
 * time, and the started flag turns repeated start or release calls into no-ops. All three methods
 * synchronize on the class.
 */
package com.fentenix.core.stats;

import android.app.Activity;

import com.fentenix.core.AppGlobal;
import com.fentenix.core.model.AppInfo;
import com.fentenix.core.model.ExtraInfo;
import com.fentenix.core.model.RequestHeader;
import com.fentenix.trace.CrashHandler;
import com.fentenix.trace.FileTracer;
import com.fentenix.utils.LogUtils2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK启动：初始化全局信息、启动异常处理，并记录启动统计
 */
public final class SdkBootstrap {

	private static final String TAG = "SdkBootstrap";

	private static RequestHeader header;
	private static AppInfo appInfo;
	private static ExtraInfo extraInfo;
	/**
	 * Set by start and cleared by release, so each start is followed by at most one release
	 * record.
	 */
	private static boolean started = false;
	private static long startTime;

	public static synchronized void init(Activity activity, RequestHeader header,
			AppInfo appInfo, ExtraInfo extraInfo) {
		AppGlobal.init(activity);
		SdkBootstrap.header = header;
		SdkBootstrap.appInfo = appInfo;
		SdkBootstrap.extraInfo = extraInfo;
		CrashHandler.getInstance().setContext(activity.getApplicationContext());
	}

	public static synchronized void start() {
		if (started || !AppGlobal.isInitialized()) {
			return;
		}
		CrashHandler.getInstance().install();
		started = true;
		// Taken after the handler is installed; release subtracts it, so a session that began 5000
		// ms earlier logs duration=5000.
		startTime = System.currentTimeMillis();

		JSONObject record = new JSONObject();
		try {
			record.put("session", AppGlobal.getSessionId());
			record.put("header", header == null ? JSONObject.NULL : header.toJson());
			// appInfo is null when the package could not be read.
			record.put("app", appInfo == null ? JSONObject.NULL : appInfo.toJson());
			record.put("extra", extraInfo == null ? JSONObject.NULL : extraInfo.toJson());
			record.put("model", AppGlobal.getModel());
			record.put("manufacturer", AppGlobal.getManufacturer());
			record.put("os", AppGlobal.getAndroidVersion());
			record.put("screen", AppGlobal.getScreenResolution());
			record.put("timezone", AppGlobal.getTimeZoneName());
			JSONObject disk = AppGlobal.getDiskSpaceInfo();
			record.put("disk", disk == null ? JSONObject.NULL : disk);
		} catch (JSONException e) {
			LogUtils2.error("bootstrap record " + e.toString());
		}
		FileTracer.log(TAG, "start " + record.toString());
	}

	/**
	 * 收银台全部关闭时调用，记录本次使用时长
	 */
	public static synchronized void release() {
		if (!started) {
			return;
		}
		started = false;
		FileTracer.log(TAG, "release session=" + AppGlobal.getSessionId() + " duration="
				+ (System.currentTimeMillis() - startTime));
	}

}
