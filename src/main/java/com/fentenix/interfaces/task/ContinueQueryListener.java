/*
 * Continue button of the retry dialog: it logs a continue_search event, refills the retry budget
 * and restarts the whole query through the owner's handler.
 */
package com.fentenix.interfaces.task;

import android.content.DialogInterface;

import com.fentenix.utils.Analytics;

import java.util.HashMap;

class ContinueQueryListener implements DialogInterface.OnClickListener {

	ContinueQueryListener(QueryResultListener listener) {
		owner = listener;
	}

	public void onClick(DialogInterface dialog, int which) {
		if (dialog != null) {
			dialog.dismiss();
		}
		java.util.Map map = new HashMap();
		map.put("type", "continue_search");
		Analytics.onEvent("search_callback", map);
		// Reset before message 3, so the restarted query again gets maxRetries (3) resends.
		owner.result.retryCount = owner.result.maxRetries;
		owner.result.handler.sendEmptyMessage(3);
	}

	private final QueryResultListener owner;
}
