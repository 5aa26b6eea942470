/*
 * Holds the signed-in account, the login and account callbacks and the last caller activity in
 * static fields, opens the splash, login and account-center screens, and keeps the session ticket
 * on disk. startSession sets the current account, stores its ticket and two seconds later starts a
 * task that reports login time every ten minutes until no user is current. saveTicket writes the
 * ticket both under the "yyhAccount" key through CryptoUtils.encryptString and to TicketStore.
 * loadSavedTicket reads a legacy key first, then that key, then TicketStore. logout clears the
 * account and both stores before telling the AccountCallback.
 */
package com.selrovan.usersdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.telmevia.sdk.AccountCallback;
import com.telmevia.sdk.LoginCallback;
import com.telmevia.sdk.YYHSDKAPI;

public class AccountManager {
	/* account related */
	private static Account currentAccount;
	private static LoginCallback loginCallback;// 用于登录
	private static AccountCallback accountCallback;
	private static boolean debugModel = false;
	/* yyh activity */
	private static Activity currentActivity;

	/**
	 * Created with no Looper argument, so it binds to the looper of the thread that first loads
	 * AccountManager, and the refresh task runs there.
	 */
	private static Handler handler = new Handler();
	/**
	 * Reposts itself after each run, so one start yields a report every 600000 ms (10*60*1000); it
	 * stops rescheduling once getCurrentUser returns null, for example after logout.
	 */
	private static Runnable loginTimeUpdateTask = new Runnable() {
		@Override
		public void run() {
			Account current = getCurrentUser();
			if(current == null) {
				return;
			}

			// 同步session的长时间登录时间，每隔10分钟一次
			LogSender.getInstance(currentActivity).sendLoginTimeUpdate(
				current.ticket);
			handler.postDelayed(this, 10*60*1000);
		}
	};

	public static Activity getCurrentActivity() {
		return currentActivity;
	}

	public static Account getCurrentUser() {
		return currentAccount;
	}

	/**
	 * Unlike startSession this never schedules the login-time task; a null account clears the
	 * in-memory user but leaves the stored ticket as it was.
	 */
	static void saveAccount(Context context, Account account) {
		currentAccount = account;
		if (account != null) {
			saveTicket(context, account.ticket);
		}
	}

	static AccountCallback getAccountCallback() {
		return accountCallback;
	}

	/**
	 * 账号释放登录状态回调
	 */
	public static void setAccountCallback(AccountCallback accountCallback) {
		AccountManager.accountCallback = accountCallback;
	}

	static LoginCallback getLoginCallback() {
		return loginCallback;
	}

	/**
	 * 登录回调
	 */
	public static void setLoginCallback(LoginCallback loginCallback) {
		AccountManager.loginCallback = loginCallback;
	}

	public static boolean isLogin() {
		return getCurrentUser() != null;
	}

	/**
	 * The in-memory user and stored ticket are cleared before onLogout runs, so a callback that
	 * calls isLogin already sees false.
	 */
	public static void logout(Context context) {
		currentAccount = null;
		clearLocalAccount(context);
		if (getAccountCallback() != null) { // 通知接入方
			getAccountCallback().onLogout();
		}
	}

	/* ------------------- YYH related(start)------------------- */

	public static void openYYHSplash(Activity context, int orientation,
			long delayTime) {
		// Recorded before launching so later toasts and the refresh task have a context; it keeps
		// the last activity passed to any open method.
		currentActivity = context;
		YYHSplashActivity.launch(context, orientation, delayTime);
	}

	public static void openYYHLoginActivity(Activity context,
			int changeAccountIndex) {
		currentActivity = context;
		YYHLoginActivity.launch(context, changeAccountIndex);
	}

	public static void openYYHAccountCenter(Activity context, int startPage) {
		openAccountCenterAfterLogin(context,
				YYHSDKAPI.cpInfo.orientation,
				YYHSDKAPI.cpInfo.isFullScreen, startPage, 0);
	}

	public static void openYYHAccountCenter(Activity context, int startPage,
			int msgFromPage) {
		openAccountCenterAfterLogin(context,
				YYHSDKAPI.cpInfo.orientation,
				YYHSDKAPI.cpInfo.isFullScreen, startPage, msgFromPage);
	}

	/**
	 * When already signed in, passes orientation, fullscreen flag, start page and message source
	 * page as intent extras; otherwise it starts login and, on success, calls itself again with
	 * the same arguments, which then take the first branch.
	 */
	private static void openAccountCenterAfterLogin(final Activity context,
			final int orientation, final boolean fullScreen,
			final int startPage, final int msgFromPage) {
		if (YYHSDKAPI.isLogined()) {
			currentActivity = context;
			Intent intent = new Intent();
			intent.putExtra("orientation", orientation);
			intent.putExtra("fullscreen", fullScreen);
			intent.putExtra("startPage", startPage);
			intent.putExtra("msgFromPage", msgFromPage);
			intent.setClass(context, YYHAccountCenterActivity.class);
			context.startActivity(intent);
		} else {
			YYHSDKAPI.login(context, new LoginCallback() {
				@Override
				public void onLoginSuccess(Activity activity, Account account) {
					// Retries with the caller's activity and orientation.
					openAccountCenterAfterLogin(context,
							orientation, fullScreen,
							startPage, msgFromPage);
				}

				@Override
				public void onLoginError(Activity activity, ErrorMsg errorMsg) {
					// A null ErrorMsg falls back to a fixed failure text; both failure toasts use
					// currentActivity, not the activity handed to the callback.
					String msg = errorMsg == null ? "登录失败" : errorMsg.message;
					GlobalUtils.showToast(currentActivity, msg);
				}

				@Override
				public void onLoginCancel() {
					GlobalUtils.showToast(currentActivity, "取消登录");
				}
			});
		}
	}

	/* ------------------- YYH related(end)------------------- */

     static void startSession(Context context, Account currentUser) {
		 // currentUser must be non-null, since its ticket is read without a check.
		 currentAccount = currentUser;
		 AccountManager.saveTicket(context, currentUser.ticket);
		 handler.postDelayed(loginTimeUpdateTask, 2000);
	 }

	static boolean isDebugModel() {
		return debugModel;
	}

	public static void setDebugModel(boolean debugModel) {
		AccountManager.debugModel = debugModel;
	}

	/* ---------------------------- local save(start) ------------------------- */
	@SuppressWarnings("deprecation")
	static boolean clearLocalAccount(Context context) {
		SpUtils.putString(context, "yyhAccount", "");
		TicketStore.clearTicket();
		return false;
	}

	static String loadSavedTicket(Context context) {
		String ticket;
		// 老版本升级上来，优先读取yyhLastAccount中的值
		ticket = SpUtils.getString(context,
				"yyhlastAccount", "");
		// A ticket under the legacy key is migrated: saveTicket copies it into both stores, then
		// the legacy key is blanked so later calls skip this branch.
		if (!TextUtils.isEmpty(ticket)) {
			saveTicket(context, ticket);
			SpUtils.putString(context, "yyhlastAccount", "");
			return ticket;
		}
		// 从应用沙盒获取
		ticket = SpUtils
				.getString(context, "yyhAccount", "");
		if (!TextUtils.isEmpty(ticket)) {
			// If decryption gives an empty result, lookup falls through to the later checks
			// instead of returning the stored text.
			String decryptTicket = CryptoUtils.decryptString(ticket);
			if (!TextUtils.isEmpty(decryptTicket)) {
				return decryptTicket;
			}
		}
		// When login is available, TicketStore is not read and null is returned, so callers must
		// handle null as well as a ticket.
		if (LoginHelper.isLoginAvailable(context)) {
			return null;
		}
		// 从本地读取
		return TicketStore.getTicket();
	}

	static boolean saveTicket(Context context, String ticket) {
		// A null or empty ticket returns false and overwrites nothing; otherwise both stores
		// receive it.
		if (TextUtils.isEmpty(ticket)) {
			return false;
		}
		SpUtils.putString(context, "yyhAccount",
				CryptoUtils.encryptString(ticket));
		TicketStore.saveTicket(ticket);
		return true;
	}

	static boolean hasGotTicketFromClient(Context context) {
		// False until setHasGotTicketFromClient stores true.
		return SpUtils.getBoolean(context,
				"KEY_HAS_GOT_TICKET_FROM_CLIENT", false);
	}

	static void setHasGotTicketFromClient(Context context, boolean hasGot) {
		SpUtils.putBoolean(context,
				"KEY_HAS_GOT_TICKET_FROM_CLIENT", hasGot);
	}
	/* ---------------------------- local save(end) ------------------------- */
}
