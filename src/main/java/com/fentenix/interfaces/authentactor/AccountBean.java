/*
 * Holds a logged-in account's name, session voucher, login token, user ID, login time and two
 * expiry durations, and maps them to and from JSON under fixed keys. parseJson copies only keys
 * that are present and non-null, leaving the other fields as they were. toJson writes username,
 * userdc, timemillions, VoExpire, TExpire and UserID, skipping empty strings and zero numbers, so
 * blank fields disappear on a round trip.
 */
package com.fentenix.interfaces.authentactor;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

//账号信息
public class AccountBean {

	private static final String TAG = AccountBean.class.getSimpleName();

	public AccountBean() {
	}


	/**
	 * Defaults to 100 and changes only through setLoginType; neither JSON method reads or writes
	 * it.
	 */
	private int loginType = 100;// 登录类型

	private String loginName = "";// 用户名

	private String voucher = "";// session标识

	private String loginToken = "";// 登陆token

	private String userID = "";// 用户id

	private String loginTime = "";// 登陆时间戳

	/**
	 * Both durations stay 0 until set, and 0 makes toJson leave the key out.
	 */
	private long voExpire = 0;// 验证token有效时长

	private long tExpire = 0;// 登陆token有效时长

	/**
	 * A null object is ignored. VoExpire and TExpire go through getLong, so a value that cannot be
	 * read as a number throws JSONException; fields parsed before it keep their new values and
	 * later ones are left unread.
	 */
	public void parseJson(JSONObject object) throws JSONException {
		if (object != null) {
			// 用户名
			if (!object.isNull("username")) {
				this.loginName = object.getString("username");
			}
			// session标识
			if (!object.isNull("userdc")) {
				this.voucher = object.getString("userdc");
			}
			// 登陆时间戳
			if (!object.isNull("timemillions")) {
				this.loginTime = object.getString("timemillions");
			}
			// 登陆token
			if (!object.isNull("LoginToken")) {
				this.loginToken = object.getString("LoginToken");
			}
			// 验证token有效时长
			if (!object.isNull("VoExpire")) {
				this.voExpire = object.getLong("VoExpire");
			}
			// 登陆token有效时长
			if (!object.isNull("TExpire")) {
				this.tExpire = object.getLong("TExpire");
			}
			// 用户id
			if (!object.isNull("UserID")) {
				this.userID = object.getString("UserID");
			}
		}

	}

	/**
	 * Example: with loginName "a", userID "7" and every other field at its default, the result is
	 * {"username":"a","UserID":"7"}.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject object = new JSONObject();
		// 用户名
		if (!TextUtils.isEmpty(loginName)) {
			object.put("username", loginName);
		}
		// session标识
		if (!TextUtils.isEmpty(voucher)) {
			object.put("userdc", voucher);
		}
		// 登陆时间戳
		if (!TextUtils.isEmpty(loginTime)) {
			object.put("timemillions", loginTime);
		}
		// 验证token有效时长
		if (voExpire != 0) {
			object.put("VoExpire", voExpire);
		}
		// 登陆token有效时长
		if (tExpire != 0) {
			object.put("TExpire", tExpire);
		}
		// 用户id
		if (!TextUtils.isEmpty(userID)) {
			object.put("UserID", userID);
		}

		return object;
	}

	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public String getLoginName() {
		return loginName;
	}

	/**
	 * String setters ignore null or empty input, so they cannot clear a value; setLoginTime is the
	 * exception and stores whatever it is given.
	 */
	public void setLoginName(String loginName) {
		if (!TextUtils.isEmpty(loginName))
			this.loginName = loginName;
	}

	public String getVoucher() {
		return voucher;
	}

	public void setVoucher(String voucher) {
		if (!TextUtils.isEmpty(voucher))
			this.voucher = voucher;
	}

	public String getLoginToken() {
		return loginToken;
	}

	public void setLoginToken(String loginToken) {
		if (!TextUtils.isEmpty(loginToken))
			this.loginToken = loginToken;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		if (!TextUtils.isEmpty(userID))
			this.userID = userID;
	}

	public long getVoExpire() {
		return voExpire;
	}

	public void setVoExpire(long voExpire) {
		this.voExpire = voExpire;
	}

	public long gettExpire() {
		return tExpire;
	}

	public void settExpire(long tExpire) {
		this.tExpire = tExpire;
	}

	public String getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(String loginTime) {
		this.loginTime = loginTime;
	}

	boolean loginFlag = false;
}
