/*
 * Cancel button of the retry dialog: it stops the owning query, closes the dialog, logs a
 * cancel_search event and reports PAY_CANCEL_QUERY to the caller's callback.
 */
package com.fentenix.interfaces.task;

import android.content.DialogInterface;

import com.fentenix.interfaces.paycode.PayRetCode;
import com.fentenix.utils.Analytics;

import java.util.HashMap;

class CancelQueryListener implements DialogInterface.OnClickListener {

	CancelQueryListener(QueryResultListener listener) {
		owner = listener;
	}

	public void onClick(DialogInterface dialog, int which) {
		// dismissPD sets the owner's stopped flag, so any queued resend sends nothing.
		owner.dismissPD();
		if (dialog != null) {
			dialog.dismiss();
		}
		java.util.Map map = new HashMap();
		map.put("type", "cancel_search");
		Analytics.onEvent("search_callback", map);
		if (owner.callback != null)
			owner.callback.onQueryPayResultFail(PayRetCode.PAY_CANCEL_QUERY, null);
	}

	private final QueryResultListener owner;
}
