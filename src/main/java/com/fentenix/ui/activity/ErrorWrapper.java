/*
 * Shows payment error messages as short toasts centred on the screen, through one lazily created
 * shared instance. The instance keeps the application context from the most recent init call.
 */
package com.fentenix.ui.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.fentenix.interfaces.activity.BaseActivity;
import com.fentenix.interfaces.paycode.PayRetCode;

public class ErrorWrapper {

	private static ErrorWrapper instance;
	// the application context, so that a finished activity is not held
	private static Context context;

	private ErrorWrapper() {
	}

	public synchronized static ErrorWrapper init(BaseActivity activity) {

		if (instance == null)
			instance = new ErrorWrapper();
		// The context is replaced on every call, not only when the instance is first created.
		ErrorWrapper.context = activity.getApplicationContext();
		return instance;
	}

	public void onWrapper(int code, String errMsg) {
		// A cancelled payment produces no toast at all.
		if (code == PayRetCode.PAY_CANCEL) {
			return;
		}
		try {
			String message = errMsg;
			// A null or empty message falls back to a network-failure text.
			if (TextUtils.isEmpty(errMsg))
				message = "网络连接失败，请检查网络";
			Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
