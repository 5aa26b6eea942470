/*
 * Task that announces a payment start: before running it calls the callback's onPrePay if one was
 * given, and its background step completes at once.
 */
package com.fentenix.interfaces.task;

import com.fentenix.interfaces.AbstractAsyncTask;
import com.fentenix.interfaces.bean.PayInfoBean;
import com.fentenix.interfaces.callback.PayhubCallback;

public class PayAsyncTask extends AbstractAsyncTask {
	private PayhubCallback payhubCallback;
	private PayInfoBean payInfo;

	public PayAsyncTask(PayhubCallback payhubCallback, PayInfoBean payinfo) {
		this.payhubCallback = payhubCallback;
		this.payInfo = payinfo;
	}
	
	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		if (payhubCallback != null) {
			payhubCallback.onPrePay();
		}
	}

	/**
	 * Does no work here and hands a null result back straight away.
	 */
	@Override
	protected final void doInBackground(Callback callback) {
		callback.onCallback(null);
	}
}
