/*
 * Tracks one session at a time in static fields and writes each event as a JSON object. The
 * session id and last-active time are shared by every public method, and those methods are
 * synchronized, so record reads them under the class lock. Events are always sent to the debug
 * log, but go to FileTracer only after AppGlobal reports that it is initialized.
 */
package com.fentenix.utils;

import com.fentenix.core.AppGlobal;
import com.fentenix.trace.FileTracer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;

/**
 * 统计：会话与事件，记录到SDK的日志文件
 */
public class Analytics {

	private static final String TAG = "Analytics";
	/** 超过30分钟无操作，refreshSession开始新会话 */
	private static final long SESSION_TIMEOUT = 30 * 60 * 1000L;

	private static String sessionId;
	private static long lastActiveTime;

	/**
	 * Every call makes a new id, even while a session is still active, and records session_start
	 * under that new id.
	 */
	public static synchronized void startSession() {
		sessionId = UUID.randomUUID().toString();
		lastActiveTime = System.currentTimeMillis();
		record("session_start", null);
	}

	public static synchronized void refreshSession() {
		// For example, a refresh 31 minutes after the last activity starts a new session, while
		// one 29 minutes after only moves the time forward.
		if (sessionId == null || System.currentTimeMillis() - lastActiveTime > SESSION_TIMEOUT) {
			startSession();
		} else {
			lastActiveTime = System.currentTimeMillis();
		}
	}

	public static synchronized void onEvent(String eventId, Map<String, String> params) {
		// Events sent before any session are recorded with a null session and neither start one
		// nor set the time.
		if (sessionId != null) {
			lastActiveTime = System.currentTimeMillis();
		}
		record(eventId, params);
	}

	public static void trackEvent(String eventId, Map<String, String> params) {
		onEvent(eventId, params);
	}

	private static void record(String eventId, Map<String, String> params) {
		JSONObject json = new JSONObject();
		try {
			json.put("session", sessionId == null ? JSONObject.NULL : sessionId);
			json.put("event", eventId);
			json.put("time", System.currentTimeMillis());
			if (params != null) {
				json.put("params", new JSONObject(params));
			}
		} catch (JSONException e) {
			LogUtils2.error("analytics event " + eventId + " " + e.toString());
			return;
		}
		// This goes to logcat only when LogUtils2.DEBUG_MODEL is true.
		LogUtils2.debug(TAG, "record", json.toString());
		// The file log's folder is fixed from the SDK's files folder the first time it is used,
		// so events are written to it only once the SDK has started.
		if (AppGlobal.isInitialized()) {
			FileTracer.log(TAG, json.toString());
		}
	}

}
