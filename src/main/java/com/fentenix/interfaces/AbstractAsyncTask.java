package com.fentenix.interfaces;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 异步任务：onPreExecute在调用线程执行，doInBackground在工作线程执行，
 * 其结果交给Callback后，onPostExecute在主线程执行
 */
public abstract class AbstractAsyncTask {

	public interface Callback {
		public void onCallback(Object result);
	}

	protected Activity activity;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public void execute(Activity activity) {
		this.activity = activity;
		onPreExecute();
		new Thread() {
			public void run() {
				doInBackground(new Callback() {
					@Override
					public void onCallback(final Object result) {
						mainHandler.post(new Runnable() {
							public void run() {
								onPostExecute(result);
							}
						});
					}
				});
			}
		}.start();
	}

	protected void onPreExecute() {
	}

	protected void onPostExecute(Object result) {
	}

	protected abstract void doInBackground(Callback callback);
}
