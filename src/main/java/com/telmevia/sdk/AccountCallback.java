package com.telmevia.sdk;

import com.selrovan.usersdk.Account;

/**
 * 账号回调
 */
public interface AccountCallback {
    /**
     * 切换账号回调
     */
    public void onSwitchAccount(Account account,Account lastAccount);

    /**
     * 退出登录回调
     */
    public void onLogout();
}
