package com.selrovan.usersdk;

import android.text.TextUtils;

public class Account {
	public String userName;
	public int userId;
	public String accountType;
	public int accountProperty;
	public String password; // 账号密码，有时用不到
	public String nickName; // 游戏内昵称
	public String avatarUrl; // 用户头像
	public String phone; // 用户绑定手机号
	String token;
	String salt;
	String sessionId;
	public String ticket; // 用户的身份验证码
	public String state; // 账号状态
	public boolean actived; // 是否已激活
	public String name;//姓名
	public String idcard;//身份证
	public String loginWay; // 登录验证方式
	public String openName; // 账号昵称
	long loginTime;
	long lastActiveTime;

	@Override
	public boolean equals(Object o) {
		if (o instanceof Account) {
			Account a = (Account) o;
			// Null fields compare equal only to null; hashCode uses userName, so equal accounts hash
			// alike.
			return TextUtils.equals(userName, a.userName) && TextUtils.equals(openName, a.openName)
					&& TextUtils.equals(accountType, a.accountType);
		} else {
			return super.equals(o);
		}
	}

	@Override
	public int hashCode() {
		return userName == null ? 0 : userName.hashCode();
	}

	/**
	 * A property value of 1 marks a guest, 2 an account with no phone or email bound yet, and 0
	 * neither; only these three values are tested here.
	 */
	boolean isGuest() {
		return accountProperty == 1;
	}

	boolean needsBinding() {
		return accountProperty == 2;
	}

	void resetProperty() {
		accountProperty = 0;
	}

	void clearProperty() {
		resetProperty();
	}

     /* 是否普通用户 区分小号 vice 是小号 */
	boolean isNormalUser(){
		// Throws if userName is null; any name starting with "vice_" counts as a secondary
		// account.
		return !userName.startsWith("vice_");
	}

	/*
	是否完成实名认证
	 */
	public boolean isRealNameAuthentication(){
		// All three of phone, name and idcard must be non-empty.
		return !TextUtils.isEmpty(phone)&&!TextUtils.isEmpty(name)&&!TextUtils.isEmpty(idcard);
	}
}
