/*
 * Base screen that sets a title-less window and a fixed orientation, and registers each instance
 * with ActivityManager from onCreate until onDestroy. It offers helpers for the soft keyboard and
 * centered toasts, plus finishFullPyaHub, which releases SDK state, finishes every registered
 * activity and clears the account, view and cashier caches.
 */
package com.fentenix.interfaces.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.fentenix.interfaces.authentactor.AccountCacheHelper;
import com.fentenix.interfaces.bean.ViewInfoCache;
import com.fentenix.interfaces.bean.cashier.Cashier;
import com.fentenix.interfaces.confighelper.PreferencesHelper;
import com.fentenix.core.stats.SdkBootstrap;
import com.fentenix.utils.ScreenUtils;

import java.util.Timer;
import java.util.TimerTask;

public class BaseActivity extends Activity {
	PreferencesHelper preferencesHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this runs first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// Orientation code 0 forces landscape, 6 sensor landscape, and any other value portrait.
		int orientation = ScreenUtils.getOrientation(this);

		if (orientation == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			if (orientation == 6) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}

		preferencesHelper = new PreferencesHelper(this);

		// 登记界面，以便统一关闭
		ActivityManager.getInstance().addActivity(this);
		if (ActivityManager.listActivity != null) {
			ActivityManager.listActivity.add(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Mirrors both additions in onCreate so the bulk-finish methods no longer reach a
		// destroyed screen.
		ActivityManager.getInstance().removeActivity(this);
		if (ActivityManager.listActivity != null) {
			ActivityManager.listActivity.remove(this);
		}
	}

	/**
	 * 关闭所有界面并释放缓存
	 * 
	 */
	public void finishFullPyaHub() {
		SdkBootstrap.release();
		// finish() only requests closing, so the caches below are cleared while those activities
		// are still being torn down.
		ActivityManager.getInstance().finishAllActivity();
		AccountCacheHelper.getInstance().destroy();
		ViewInfoCache.destroy();
		Cashier.destroy();
	}

	/**
	 * 显示软键盘
	 * 
	 * @param editText
	 */
	public void showSoftKeyBoard(final EditText editText) {
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		// Each call starts a new Timer whose task runs on its own thread after 200 ms, giving the
		// focus request time to apply before the keyboard is asked for.
		new Timer().schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) editText.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(editText, 0);
			}
		}, 200);
	}

	/**
	 * 关闭软键盘
	 * 
	 */
	public void closedSoftKeyBoard() {
		// With no focused view there is no window token to hide the keyboard from, so nothing is
		// done.
		if (getCurrentFocus() != null) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Toast居中显示
	 * 
	 * @param msg
	 */
	public void showToastAtCenter(String msg) {
		// Uses the application context so the toast does not depend on this activity staying
		// alive.
		Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
