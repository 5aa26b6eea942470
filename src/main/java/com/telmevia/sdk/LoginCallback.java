package com.telmevia.sdk;

import android.app.Activity;

import com.selrovan.usersdk.Account;
import com.selrovan.usersdk.ErrorMsg;

/**
 * 登录回调
 */
public interface LoginCallback {
    /**
     * 登录成功回调
     */
    public void onLoginSuccess(Activity context,Account account);

    /**
     * 登录取消回调
     */
    public void onLoginCancel();

    /**
     * 登录错误
     */
    public void onLoginError(Activity context,ErrorMsg errorMsg);
}
