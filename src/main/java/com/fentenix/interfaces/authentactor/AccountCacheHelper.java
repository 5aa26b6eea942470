/*
 * Keeps payment accounts for this app in a content provider and mirrors them in an in-memory list.
 * getAcccountList loads the stored rows newest first, addOrUpdateAccount writes a server User and
 * makes it current, and useAccount picks the account whose credentials go with the next request.
 * useAccount loads the list from the provider when it is unset, and destroy clears the list and
 * current account without touching stored rows. The instance methods are not synchronized.
 */
package com.fentenix.interfaces.authentactor;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.fentenix.DeviceInfo;
import com.fentenix.interfaces.network.protocol.schemas.User_Schema;
import com.fentenix.provider.ProviderContract;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付账户缓存：服务器应答中的User保存在PayProvider中(按应用与登录名一条)，
 * 请求的鉴权信息取自当前账户
 */
public class AccountCacheHelper {
	private static final String COLUMN_LOGIN_NAME = "username";
	private static final String COLUMN_APP_ID = "appid";
	private static final String COLUMN_TOKEN = "accesstoken";
	private static final String COLUMN_TOKEN_EXPIRE = "expiretime";
	private static final String COLUMN_USER_ID = "data1";
	private static final String COLUMN_VOUCHER = "data2";
	private static final String COLUMN_VOUCHER_EXPIRE = "data3";
	/**
	 * Holds the save time in milliseconds; it orders the list and is the starting point for expiry
	 * checks.
	 */
	private static final String COLUMN_MODIFIED = "modified";

	private static AccountCacheHelper instance;

	private List accounts;
	private AccountBean curAccount;

	public static synchronized AccountCacheHelper getInstance() {
		if (instance == null) {
			instance = new AccountCacheHelper();
		}
		return instance;
	}

	public AccountBean getCurAccount() {
		return curAccount;
	}

	/**
	 * 读出本应用保存的支付账户，最近更新的在前
	 */
	public List getAcccountList(Context context) {
		List list = new ArrayList();
		Cursor cursor = context.getContentResolver().query(ProviderContract.AccountColumns.contentUri, null,
				COLUMN_APP_ID + "=?", new String[] { appId() }, COLUMN_MODIFIED + " DESC");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					AccountBean bean = new AccountBean();
					bean.setLoginName(cursor.getString(cursor.getColumnIndex(COLUMN_LOGIN_NAME)));
					bean.setLoginToken(cursor.getString(cursor.getColumnIndex(COLUMN_TOKEN)));
					// Expiry values are stored as text and read back through parseLong, so a
					// missing or malformed value becomes 0, which isValid treats as no limit.
					bean.settExpire(parseLong(cursor.getString(cursor.getColumnIndex(COLUMN_TOKEN_EXPIRE))));
					bean.setUserID(cursor.getString(cursor.getColumnIndex(COLUMN_USER_ID)));
					bean.setVoucher(cursor.getString(cursor.getColumnIndex(COLUMN_VOUCHER)));
					bean.setVoExpire(parseLong(cursor.getString(cursor.getColumnIndex(COLUMN_VOUCHER_EXPIRE))));
					// The modified time becomes loginTime, which useAccount later uses as the
					// start of the expiry window.
					bean.setLoginTime(String.valueOf(cursor.getLong(cursor.getColumnIndex(COLUMN_MODIFIED))));
					list.add(bean);
				}
			} finally {
				cursor.close();
			}
		}
		accounts = list;
		return list;
	}

	/**
	 * 设置本次请求的账户：null为无账户；否则为该用户，带上已保存且未过期的令牌和凭证
	 */
	public void useAccount(AccountBean bean) {
		if (bean == null) {
			curAccount = null;
			return;
		}
		// The stored list is loaded lazily, only when it is unset and a context is available;
		// otherwise only the caller's own fields are used.
		if (accounts == null && DeviceInfo.getInstance().getContext() != null) {
			getAcccountList(DeviceInfo.getInstance().getContext());
		}
		// Starts from the caller's fields, then overrides them with saved values that are still
		// valid for the same non-empty login name.
		AccountBean account = new AccountBean();
		account.setLoginName(bean.getLoginName());
		account.setUserID(bean.getUserID());
		account.setLoginToken(bean.getLoginToken());
		account.setVoucher(bean.getVoucher());
		if (accounts != null) {
			for (int i = 0; i < accounts.size(); i++) {
				AccountBean saved = (AccountBean) accounts.get(i);
				if (!TextUtils.isEmpty(bean.getLoginName()) && bean.getLoginName().equals(saved.getLoginName())) {
					long savedAt = parseLong(saved.getLoginTime());
					// Token and user id are replaced together and the voucher separately, so a
					// still valid voucher is used even when the saved token has expired.
					if (isValid(savedAt, saved.gettExpire())) {
						account.setLoginToken(saved.getLoginToken());
						account.setUserID(saved.getUserID());
					}
					if (isValid(savedAt, saved.getVoExpire())) {
						account.setVoucher(saved.getVoucher());
					}
					break;
				}
			}
		}
		curAccount = account;
	}

	/**
	 * 保存应答中的支付账户并设为当前账户
	 */
	public void addOrUpdateAccount(Context context, User_Schema user) {
		long now = System.currentTimeMillis();
		ContentValues values = new ContentValues();
		values.put(COLUMN_LOGIN_NAME, user.loginName);
		values.put(COLUMN_APP_ID, appId());
		values.put(COLUMN_TOKEN, user.token);
		values.put(COLUMN_TOKEN_EXPIRE, String.valueOf(user.tExpire));
		values.put(COLUMN_USER_ID, user.userID);
		values.put(COLUMN_VOUCHER, user.voucher);
		values.put(COLUMN_VOUCHER_EXPIRE, String.valueOf(user.voExpire));
		values.put(COLUMN_MODIFIED, now);
		ContentResolver resolver = context.getContentResolver();
		// Update first, matching app id and login name; a new row is inserted only when none
		// changed, which keeps one row per pair.
		int updated = resolver.update(ProviderContract.AccountColumns.contentUri, values,
				COLUMN_APP_ID + "=? AND " + COLUMN_LOGIN_NAME + "=?", new String[] { appId(), String.valueOf(user.loginName) });
		if (updated == 0) {
			resolver.insert(ProviderContract.AccountColumns.contentUri, values);
		}

		AccountBean bean = new AccountBean();
		bean.setLoginName(user.loginName);
		bean.setLoginToken(user.token);
		bean.settExpire(user.tExpire);
		bean.setUserID(user.userID);
		bean.setVoucher(user.voucher);
		bean.setVoExpire(user.voExpire);
		bean.setLoginTime(String.valueOf(now));
		if (accounts == null) {
			accounts = new ArrayList();
		}
		for (int i = 0; i < accounts.size(); i++) {
			if (TextUtils.equals(((AccountBean) accounts.get(i)).getLoginName(), bean.getLoginName())) {
				// Drops an older entry with the same login name, then puts the new bean at the
				// front so the list stays newest first.
				accounts.remove(i);
				break;
			}
		}
		accounts.add(0, bean);
		curAccount = bean;
	}

	/**
	 * 退出收银台时清空内存中的账户，已保存的不删除
	 */
	public void destroy() {
		accounts = null;
		curAccount = null;
	}

	/**
	 * 有效期为秒，从保存时刻算起；0表示不限
	 */
	private static boolean isValid(long savedAt, long expireSeconds) {
		// Expiry is in seconds from the save time: saved at 1000000 ms with 60 s expiry, the value
		// is valid until 1060000 ms; zero or negative means no limit.
		return expireSeconds <= 0 || System.currentTimeMillis() < savedAt + expireSeconds * 1000;
	}

	private static long parseLong(String value) {
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String appId() {
		String appId = DeviceInfo.getInstance().appId;
		return appId == null ? "" : appId;
	}
}
