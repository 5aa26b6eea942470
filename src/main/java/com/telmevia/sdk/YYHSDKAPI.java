/*
 * Static entry point for a game. init or singleInit must run first: it stores the CPInfo, picks
 * one of four sdkType modes from needAccount, registers the account callback when accounts are
 * needed, and sets up the payment component and logs through initSdk. Later calls read this shared
 * static state: startPay does nothing until cpInfo is set and, in account mode, needs a logged-in
 * user; logout needs the application context saved by initSdk; login reads cpInfo's orientation.
 */
package com.telmevia.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.selrovan.usersdk.Account;
import com.selrovan.usersdk.AccountManager;
import com.selrovan.usersdk.GlobalUtils;
import com.selrovan.usersdk.LogUtils;
import com.selrovan.usersdk.YYHLogUtils;
import com.selrovan.usersdk.YYHPayUtils;
import com.selrovan.usersdk.YYHToolBar;
import com.fentenix.interfaces.authentactor.AccountBean;
import com.fentenix.sdk.main.FenteNix;

import java.util.Locale;

/**
 * SDK对外接口
 */
public class YYHSDKAPI {
    public static final String VERSION_NAME = "7.5.1";
    /**
     * sdk模式 在线游戏并需要用户中心(在线游戏) 在线游戏但不需要用户中心(工具类)
     */
    public static final int TYPE_ONLINE_ACCOUNT = 101;
    public static final int TYPE_ONLINE_NOACCOUNT = 102;

    /**
     * Stays 101 until an init method sets it; init picks 101 or 102 and singleInit picks 201 or
     * 202, each by cpInfo.needAccount, and initSdk logs the chosen value.
     */
    public static int sdkType = TYPE_ONLINE_ACCOUNT;
    /**
     * 该游戏是否开启用户中心 true(用户中心) false(不需要用户中心--支付工具)
     */
    private static boolean accountRequired = false;
    public static final String TAG = "YYHSDKAPI";
    public static CPInfo cpInfo;
    /**
     * Holds the application context taken in initSdk rather than the Activity; it stays null until
     * an init method gets past its checks.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    public static final int TYPE_SINGLE_ACCOUNT = 201;
    public static final int TYPE_SINAGE_NOACCOUNT = 202;

    /**
     * 设置测试库环境
     */
    public static boolean connectTestServer = false;

    /**
     * 设置日志输出模式
     *
     * @param debug true输出 false不输出
     */
    public static void setDebugModel(boolean debug) {
        LogUtils.DEBUG_MODEL = debug;
    }

    /**
     * 开启闪屏，显示时间至少3000毫秒
     *
     */
    public static void startSplash(Activity context, int logo_color,int max_show_time){
        // Short times are raised to the 3000 ms floor: 1500 or 3000 become 3000, while 5000 is
        // passed on unchanged.
        AccountManager.openYYHSplash(context,logo_color,max_show_time<=3000?3000L:max_show_time);
    }

    /**
     * SDK初始化 accountCallback需要用户中心，则不能为null
     *
     * @param context         上下文
     * @param accountCallback 账号回调
     * @return true 未出现问题 false 有问题
     */
    public static boolean init(Activity context, CPInfo cpInfo,
                               AccountCallback accountCallback) {
        // A null CPInfo ends init before any state changes, so sdkType, cpInfo and accountRequired
        // keep their earlier values.
        if (cpInfo == null) {
            LogUtils.e(TAG, "用户参数CPInfo不正确");
            return false;
        }
        // accountRequired and cpInfo are stored before the callback check, so a false return for a
        // missing callback still leaves them set, and startPay will then act on them.
        accountRequired = cpInfo.needAccount;
        YYHSDKAPI.cpInfo = cpInfo;
        LogUtils.d(TAG, cpInfo.toString());
        if (accountRequired) {
            if (accountCallback == null) {
                LogUtils.e(TAG, "AccountCallback没有传递");
                return false;
            }
            AccountManager.setAccountCallback(accountCallback);
            sdkType = TYPE_ONLINE_ACCOUNT;
        } else {
            sdkType = TYPE_ONLINE_NOACCOUNT;
        }
        // initSdk runs only after every check has passed, so appContext stays null after a failed
        // init.
        initSdk(context, cpInfo);
        return true;
    }

    /**
     * 单机游戏初始化
     *
     * @param context         上下文
     * @param accountCallback 账号回调
     * @return true 未出现问题 false 有问题
     */
    public static boolean singleInit(Activity context, CPInfo cpInfo,
                                     AccountCallback accountCallback) {
        // Same steps as init; only the sdkType values differ, 201 or 202 instead of 101 or 102.
        if (cpInfo == null) {
            LogUtils.e(TAG, "用户参数CPInfo不正确");
            return false;
        }
        accountRequired = cpInfo.needAccount;
        YYHSDKAPI.cpInfo = cpInfo;
        LogUtils.d(TAG, cpInfo.toString());
        if (accountRequired) {
            if (accountCallback == null) {
                LogUtils.e(TAG, "AccountCallback没有传递");
                return false;
            }
            AccountManager.setAccountCallback(accountCallback);
            sdkType = TYPE_SINGLE_ACCOUNT;
        } else {
            //单机游戏
            sdkType = TYPE_SINAGE_NOACCOUNT;
        }
        initSdk(context, cpInfo);
        return true;
    }

    /**
     * 初始化的公共部分：支付组件与日志
     *
     * @param context 上下文
     */
    private static void initSdk(Activity context, CPInfo cpInfo) {
        // logout treats a non-null appContext as the sign that an init method completed.
        appContext = context.getApplicationContext();
        // Only PORTRAIT (1) maps to portrait; any other value, such as 0 or 5, selects landscape.
        FenteNix.init(context, cpInfo.orientation == CPInfo.PORTRAIT ? FenteNix.PORTRAIT
                : FenteNix.LANDSCAPE, GlobalUtils.getAppid());
        YYHLogUtils.recordInitLog(context);
        YYHLogUtils.sendLogServer(context);
        LogUtils.d(TAG, "初始化完成");

        // Locale.US keeps the %d numbers in ASCII digits whatever the device locale; the line
        // joins SDK version, sdkType, app id, login id and package name, separated by "--".
        LogUtils.d(TAG, String.format(Locale.US, "%s--%d--%s--%d--%s",
                GlobalUtils.getSDKVersionName(), sdkType,
                GlobalUtils.getAppid(), GlobalUtils.getLoginId(),
                context.getPackageName()));
    }

    /**
     * 是否登录
     *
     * @return true登录 false未登录
     */
    public static boolean isLogined() {
        return AccountManager.isLogin();
    }

    /**
     * 登录
     *
     * @param context       上下文
     * @param loginCallback 登录回调
     */
    public static void login(Activity context, LoginCallback loginCallback) {
        // The callback is registered before the login screen opens, and cpInfo must already be set
        // by an init method because its orientation is read here.
        AccountManager.setLoginCallback(loginCallback);
        AccountManager
                .openYYHLoginActivity(context, cpInfo.orientation);
    }

    /**
     * 退出登录
     */
    public static void logout() {
        // The toolbar is hidden before the account is cleared; without a prior init only a log
        // line is written.
        if (appContext != null) {
            showToolbar(false);
            AccountManager.logout(appContext);
            LogUtils.d(TAG, "logout");
        } else {
            LogUtils.d(TAG, "请先执行init方法");
        }
    }

    /**
     * 获取当前账号
     *
     * @return 当前账号对象实体
     */
    public static Account getAccount(Activity context) {
        return AccountManager.getCurrentUser();
    }

    /**
     * 打开用户中心
     */
    public static void openAccountCenter(Activity context) {
        // Opens on the first page (0), whatever page was last shown.
        AccountManager
                .openYYHAccountCenter(context, 0);
    }

    /**
     * 开始支付
     *
     * @param context         上下文
     * @param payParams       支付参数
     * @param payResultCallback 支付结果回调
     */
    public static void startPay(Activity context, PayParams payParams,
                                PayResultCallback payResultCallback) {
        // Each missing input only logs and returns, and payResultCallback gets no call in these
        // cases.
        if (payParams == null) {
            LogUtils.d(TAG, "支付参数错误");
            return;
        }
        if (payResultCallback == null) {
            LogUtils.d(TAG, "请设置支付回调");
            return;
        }
        if (cpInfo == null) {
            LogUtils.d(TAG, "用户信息不能为空, 请先初始化SDK");
            return;
        }
        // In account mode the payment carries the current user's name and id; otherwise doPay gets
        // null in place of the account bean.
        if (accountRequired) {
            if (AccountManager.isLogin()) {
                Account account = AccountManager.getCurrentUser();
                String loginName = account.userName;
                String userid = String.valueOf(account.userId);
                AccountBean bean = new AccountBean();
                // Both name and id must be non-empty; an empty name shows the same log-in-first
                // toast as being logged out.
                if (TextUtils.isEmpty(loginName) || TextUtils.isEmpty(userid)) {
                    GlobalUtils.showToast(context, "请先登录");
                    return;
                }
                bean.setLoginName(loginName);
                bean.setUserID(userid);
                YYHPayUtils.doPay(context, payParams, bean,
                        payResultCallback);
            } else {
                GlobalUtils.showToast(context, "请先登录");
            }
        } else {
            YYHPayUtils.doPay(context, payParams, null,
                    payResultCallback);
        }
    }

    /**
     * 显示悬浮窗工具条
     *
     * @param show true显示 false隐藏
     */
    public static void showToolbar(boolean show) {
        // Any exception while getting, showing or hiding the toolbar is printed and swallowed, so
        // callers such as logout carry on.
        try {
            if (show) {
                YYHToolBar.getInstance(AccountManager.getCurrentActivity())
                        .show();
            } else {
                YYHToolBar.getInstance(AccountManager.getCurrentActivity())
                        .hide();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置横竖屏
     */
    public static void setScreenOriation(Activity context,
                                         int direction) {
        GlobalUtils.setScreenOrientation(context, direction);
    }

    @Deprecated
    public static String readMarkerPay(Context context) {
        return GlobalUtils.getChannel(context);
    }

    /**
     * 设置访问测试服务器，仅对演示应用生效
     */
    public static void connectTestServer(Context context,
                                         boolean connectTestServer) {
        // Outside the demo app the call does nothing, so connectTestServer keeps its false
        // default.
        if (GlobalUtils.isDemoApp(context)) {
            YYHSDKAPI.connectTestServer = connectTestServer;
        }
    }
}
