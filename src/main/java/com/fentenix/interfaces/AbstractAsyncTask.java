/*
 * Base for asynchronous work: subclasses implement doInBackground and hand their result to the
 * Callback, while the pre and post hooks do nothing by default.
 */
package com.fentenix.interfaces;

import android.app.Activity;

/**
 * 异步任务：doInBackground的结果交给Callback
 */
public abstract class AbstractAsyncTask {

	public interface Callback {
		public void onCallback(Object result);
	}

	protected Activity activity;

	protected void onPreExecute() {
	}

	protected void onPostExecute(Object result) {
	}

	protected abstract void doInBackground(Callback callback);
}
