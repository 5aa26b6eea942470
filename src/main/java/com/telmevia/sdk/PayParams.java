/*
 * Collects one order's fields through chained build methods, each of which stores its value and
 * returns the same object so calls can be strung together. getPayString then copies the fields
 * into a new order utility, adds the global app id and a user id chosen by resolveAppUserId, and
 * returns what the utility's getTransdata builds from the global private key. Build methods may be
 * called in any order and repeated; the last value wins.
 */
package com.telmevia.sdk;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.selrovan.usersdk.Account;
import com.selrovan.usersdk.AccountManager;
import com.selrovan.usersdk.GlobalUtils;
import com.fentenix.sdk.main.FenteNixOrderUtils;

/**
 * 支付参数封装类
 */
public class PayParams {
    /**
     * 无登录时使用的用户标识
     */
    private String appUserId;

    private String cpPrivateInfo;

    /**
     * *商品编号
     */
    private int waresId;

    /**
     * *商品名称
     */
    private String waresName;

    /**
     * *支付金额
     */
    private float price;

    /**
     * 合作商订单号
     */
    private String cpOrderId;

    /**
     * 支付结果通知地址
     */
    private String notifyUrl;

    /**
     * 设置无登录时使用的用户标识
     *
     * @param appUserId 用户标识
     * @return 当前对象
     */
    public PayParams buildAppUserid(String appUserId) {
        this.appUserId = appUserId;
        return this;
    }

    public PayParams buildCpprivateinfo(String cpPrivateInfo) {
        this.cpPrivateInfo = cpPrivateInfo;
        return this;
    }

    public PayParams buildWaresid(int waresId) {
        this.waresId = waresId;
        return this;
    }

    public PayParams buildWaresName(String waresName) {
        this.waresName = waresName;
        return this;
    }

    public PayParams buildPrice(float price) {
        this.price = price;
        return this;
    }

    public PayParams buildCporderid(String cpOrderId) {
        this.cpOrderId = cpOrderId;
        return this;
    }

    public PayParams buildNotifyurl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
        return this;
    }

    /**
     * 依次使用当前账号用户名、设备号、当前时间作为支付用户标识
     */
    private String resolveAppUserId(Context context){
        // A logged-in user's name replaces any id set through buildAppUserid, so the caller's id
        // is used only when there is no current user.
        Account account = AccountManager.getCurrentUser();
        if(account!=null){
            appUserId = account.userName;
        }
        // A current user whose name is empty also reaches this step, because the field was just
        // overwritten with that empty name.
        if(TextUtils.isEmpty(appUserId)){
            //获取IMEI
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Requires the telephony service. An empty result, or a refusal without the phone-state
            // permission, falls through to the time-based id.
            try {
                appUserId = tm.getDeviceId();
            } catch (SecurityException e) {
                appUserId = null;
            }
        }
        if(TextUtils.isEmpty(appUserId)){
            // Last resort: the clock reading in milliseconds as text, e.g. 123456 becomes
            // "123456". Because the field keeps this value, a later call with no current user
            // reuses it instead of making a new one.
            appUserId = System.currentTimeMillis()+"";
        }
        return appUserId;

    }

    public String getPayString(Context context) {
        // A new utility is made for each call, so nothing is shared between two payment strings.
        FenteNixOrderUtils orderUtils = new FenteNixOrderUtils();
        orderUtils.setAppid(GlobalUtils.getAppid());
        orderUtils.setWaresid(waresId);
        orderUtils.setCporderid(cpOrderId);
        // Resolving the user id here also writes it back into this object's appUserId field.
        orderUtils.setAppuserid(resolveAppUserId(context));
        orderUtils.setPrice(price);
        orderUtils.setWaresname(waresName);
        orderUtils.setCpprivateinfo(cpPrivateInfo);
        orderUtils.setNotifyurl(notifyUrl);
        return orderUtils.getTransdata(GlobalUtils.getPrivateKey());
    }
}
