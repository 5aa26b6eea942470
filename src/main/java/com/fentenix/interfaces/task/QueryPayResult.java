/*
 * Polls the server for the final result of a payment or recharge order. queryPayResult saves the
 * order details, builds one QueryReq and one QueryResultListener, and sends them through
 * HttpReqTask. From there the listener drives the loop: it posts message 2 to resend the same
 * request, and the continue button posts message 3 to rerun queryPayResult. The listener reads and
 * writes retryCount, retryIntervalMs, stopped and handler directly.
 */
package com.fentenix.interfaces.task;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.fentenix.http.HttpCallback;
import com.fentenix.interfaces.callback.QueryPayResultCallback;
import com.fentenix.interfaces.confighelper.PreferencesHelper;
import com.fentenix.interfaces.network.HttpReqTask;
import com.fentenix.interfaces.network.protocol.request.QueryReq;
import com.fentenix.utils.LogUtils2;

public class QueryPayResult {
	Activity activity;

	volatile int retryCount;
	int maxRetries = 3;

	private int timeoutSeconds = 5;
	int retryIntervalMs;

	private PreferencesHelper preferencesHelper;
	/**
	 * Set by QueryResultListener.dismissPD on success, final failure or cancel. This class never
	 * clears it, so once it is true sendRequest drops every later request from this instance.
	 */
	volatile boolean stopped = false;

	private QueryReq request;
	private boolean isCharge;
	private String orderId;
	private int payType;
	private QueryPayResultCallback callback;
	private HttpCallback listener;

	/**
	 * The no-argument constructor binds this handler to the Looper of the thread that builds
	 * QueryPayResult, so that thread must have one.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				sendRequest(request, listener);
				break;
			case 3:
				queryPayResult(isCharge, orderId, payType, callback);
				break;
			default:
				break;
			}
		};
	};

	public QueryPayResult(Activity activity) {
		this.activity = activity;
		preferencesHelper = new PreferencesHelper(this.activity);

		// With the defaults, 5 × 1000 gives 5000 ms between resends.
		retryIntervalMs = timeoutSeconds * 1000;
		retryCount = maxRetries;
	}

	public void queryPayResult(boolean isCharge, String orderId, int payType,
			QueryPayResultCallback callback) {
		LogUtils2.debug("PayActivity", "queryPayResult()",
				"start query payResult");
		this.isCharge = isCharge;
		this.orderId = orderId;
		this.payType = payType;
		this.callback = callback;
		// A new request and listener are built on each call; message 2 reuses these fields.
		request = new QueryReq(orderId);
		String message;
		if (isCharge) {
			message = "正在查询充值结果...";
		} else {
			message = "正在查询支付结果...";
		}
		listener = new QueryResultListener(this, message, callback, payType, isCharge);
		sendRequest(request, listener);
	}

	private void sendRequest(QueryReq request, HttpCallback listener) {
		if (!stopped) {
			 HttpReqTask.getInstance().query(request, listener);
		}
	}
}
