/*
 * Runs the SDK login screen: it checks the login callback and credentials, then picks one login
 * route and reports the outcome to the LoginCallback held by AccountManager. The route tries a
 * saved ticket first, then the market client through LoginHelper, then an upgrade prompt when only
 * an older client is installed, and otherwise the normal login fragment. Ticket logins go through
 * mHttpService with request id 257 for a saved ticket and 258 for a ticket returned by the client,
 * and the replies arrive in handleSuccessMessage or handleErrorMessage. Fragment callbacks switch
 * among five screens, and each account login that succeeds goes through handleLoginAccount.
 */
package com.selrovan.usersdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.telmevia.sdk.LoginCallback;

public class YYHLoginActivity extends YYHFragmentActivity
        implements YYHGsouLoginFragment.GsouLoginCallback,
        YYHNormalLoginFragment.NormalLoginCallback,
        YYHPerfectGsouAccountFragment.PerfectGsouAccountCallback,
        YYHRegisterFragment.RegisterCallback,
        YYHRetrievePasswordFragment.RetrievePasswordCallback,
        LoginHelper.ClientLoginCallback {

    /**
     * Tracks which screen is showing; onBackPressed reads it to decide whether back returns to
     * normal login.
     */
    private enum LoginType {
        NORMAL_LOGIN,
        REGISTER,
        RETRIEVE_PASSWORD,
        FAST_LOGIN,
        PERFECT_GSOU_ACCOUNT
    }

    /**
     * Uses startActivity rather than startActivityForResult, so the caller learns the outcome only
     * through the LoginCallback registered with AccountManager.
     */
    public static void launch(Activity context, int orientation) {
        Intent intent = new Intent(context, YYHLoginActivity.class);
        intent.putExtra("orientation", orientation);
        context.startActivity(intent);
    }

    /**
     * Starts as NORMAL_LOGIN and changes only in switchFragment.
     */
    private LoginType loginType = LoginType.NORMAL_LOGIN;

    /**
     * Each screen field is created lazily by switchFragment and then kept, so going back to a
     * screen reuses the same fragment instance.
     */
    private YYHNormalLoginFragment normalLoginFragment;
    private YYHRegisterFragment registerFragment;
    private YYHRetrievePasswordFragment retrievePasswordFragment;
    private YYHGsouLoginFragment gsouLoginFragment;
    private YYHPerfectGsouAccountFragment perfectGsouAccountFragment;

    private LoginCallback loginCallback;
    /**
     * Reassigned on each dispatchLogin, and null when LoginHelper.create returns no client helper.
     */
    private LoginHelper clientLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Invalid parameters have already been reported to the callback, so the activity closes
        // before any view is set.
        if (!checkLoginParams()) {
            finish();
            return;
        }
        initContentView();
        startLogin();
    }

    private boolean checkLoginParams() {
        loginCallback = AccountManager.getLoginCallback();

        if (loginCallback == null) {
            // A missing callback throws instead of returning false, because there would be nowhere
            // to report the error.
            throw new IllegalArgumentException("请设置登录回调");
        }

        if (GlobalUtils.getLoginId() <= 0) {
            // Both parameter errors use code 201 and differ only in their message.
            loginCallback.onLoginError(this, new ErrorMsg(201, "loginId参数错误"));
            return false;
        }

        if (TextUtils.isEmpty(GlobalUtils.getLoginKey())) {
            loginCallback.onLoginError(this, new ErrorMsg(201, "loginKey错误"));
            return false;
        }
        return true;
    }

    private void initContentView() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The screen is fixed to portrait here.
        GlobalUtils.setScreenOrientation(this, Configuration.ORIENTATION_PORTRAIT);
        setContentView(ResourceUtils.getLayoutId(getBaseContext(), "yyh_activity_login"));
        GlobalUtils.setDialogWidthNinetyPercent(this);
    }

    private void startLogin() {
        // The HTTP handler has to exist before dispatchLogin, because a saved ticket is sent right
        // away.
        initHttpHandler();
        dispatchLogin();
    }

    public void dispatchLogin() {
        // 先尝试使用票据登录
        String ticket = AccountManager.loadSavedTicket(getBaseContext());

        LogUtils.e("YYHLoginActivity", "has ticket : " + !TextUtils.isEmpty(ticket));

        clientLauncher = LoginHelper.create(getBaseContext(), this);

        if (!TextUtils.isEmpty(ticket)) {
            // A saved ticket always wins, even when the client is available; its reply comes back
            // under id 257.
            requestTicketLogin(ticket, 257);
        } else if (clientLauncher != null) {
            // 如果支持应用汇客户端 调起应用汇客户端
            boolean isLogout = AccountManager.hasGotTicketFromClient(getBaseContext());

            // isLogout becomes true once a ticket attempt through the client has been made, since
            // onClientLoginSuccess and onClientLoginFailed both set that flag.
            if (!clientLauncher.startLogin(this, isLogout)) {
                showLoginError(new ErrorMsg("无法启动应用汇客户端，请重试"));
                finish();
            }
        } else if (LoginHelper.isMarketInstalled(getBaseContext())) {
            // 应用汇版本过低，提示更新
            UpgradeDialog dialog = new UpgradeDialog(this);
            // Reached when a market client is installed but LoginHelper.create returned null;
            // closing the dialog either way finishes the activity.
            dialog.setMessage("您的应用汇版本过老，更新后才可使用应用汇账号登录");
            dialog.setButtonText("现在更新");

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    YYHLoginActivity.this.finish();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    YYHLoginActivity.this.finish();
                }
            });
            dialog.show();
        } else {
            // With no ticket and no market client, the user logs in with the normal form.
            switchFragment(LoginType.NORMAL_LOGIN);
        }
    }

    private void requestTicketLogin(String ticket, int requestId) {
        showLoginDialog("登录中...");
        mHttpService.loginByTicket(ticket, mHttpHandler, requestId);
    }

    private void switchFragment(LoginType type) {
        this.loginType = type;
        YYHFragment fragment = null;

        // The fragment matching the type is created on first use with argument 1 and reused after
        // that.
        switch (loginType) {
            case NORMAL_LOGIN:
                if (normalLoginFragment == null) {
                    normalLoginFragment = YYHNormalLoginFragment.newInstance(1);
                }
                fragment = normalLoginFragment;
                break;

            case REGISTER:
                if (registerFragment == null) {
                    registerFragment = YYHRegisterFragment.newInstance(1);
                }
                fragment = registerFragment;
                break;

            case RETRIEVE_PASSWORD:
                if (retrievePasswordFragment == null) {
                    retrievePasswordFragment = YYHRetrievePasswordFragment.newInstance(1);
                }
                fragment = retrievePasswordFragment;
                break;

            case FAST_LOGIN:
                if (gsouLoginFragment == null) {
                    gsouLoginFragment = YYHGsouLoginFragment.newInstance(1);
                }
                fragment = gsouLoginFragment;
                break;
            case PERFECT_GSOU_ACCOUNT:
                if (perfectGsouAccountFragment == null) {
                    perfectGsouAccountFragment = YYHPerfectGsouAccountFragment.newInstance(1);
                }
                fragment = perfectGsouAccountFragment;
                break;
        }

        // replace swaps out whatever fragment is in the content container, so only one screen
        // shows at a time.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(ResourceUtils.getId(getBaseContext(), "content"), fragment)
                .commit();

    }

    // 按返回应该退回到登录页面
    @Override
    public void onBackPressed() {
        // On the normal login and account completion screens back does nothing, because
        // super.onBackPressed is never called; the other three screens return to normal login.
        if (loginType != LoginType.NORMAL_LOGIN && loginType != LoginType.PERFECT_GSOU_ACCOUNT) {
            switchFragment(LoginType.NORMAL_LOGIN);
        }
    }

    @Override
    public void handleSuccessMessage(Message msg) {
        HttpManager.QueuedRequest request = (HttpManager.QueuedRequest) msg.obj;

        switch (request.requestId) {
            case 257:
            case 258:
                // Both ticket routes share this parsing; a reply counts as success only with a
                // non-null item, status 0 and a non-null account.
                AccountResponse item = ResponseParser.parseUserInfo((String) request.result);

                // 如果正确返回账号信息，继续登录
                if (item != null && item.status == 0 && item.account != null) {
                    LogUtils.e("YYHLoginActivity", "ticket login success..");
                    Account account = item.account;
                    // loginWay records the route: 258 means the ticket came from the client, 257
                    // means a saved ticket.
                    account.loginWay = (request.requestId == 258) ? "way_client" : "way_ticket";
                    handleLoginAccount(account);
                }
                // 使用ticket登录失败
                else {
                    LogUtils.e("YYHLoginActivity", "ticket login error..");

                    // 清除缓存票据登录失败，清除本地票据，提示
                    AccountManager.clearLocalAccount(getBaseContext());

                    // When parsing fails item is null and a generic message is used; otherwise the
                    // server's own message is shown.
                    String errorMessage = item == null ? "登录出错啦，请重试" : item.message;

                    // 可以使用应用汇客户端登录
                    if (LoginHelper.isLoginAvailable(getBaseContext())) {
                        // 尝试应用汇登录
                        if (!clientLauncher.startLogin(this, true)) {
                            showLoginError(new ErrorMsg("无法启动应用汇客户端，请重试"));
                            finish();
                        }
                    }
                    // 如果不能打开应用汇，显示普通登录
                    else {
                        showLoginError(new ErrorMsg(errorMessage));
                        switchFragment(LoginType.NORMAL_LOGIN);
                    }
                }
                break;
        }
    }

    @Override
    public void handleErrorMessage(Message msg) {
        LogUtils.e("YYHLoginActivity", "handleErrorMessage...");
        HttpManager.QueuedRequest request = (HttpManager.QueuedRequest) msg.obj;

        // Only the two ticket requests are handled: with the client available a transport error
        // ends the login, otherwise the normal form is offered.
        if (257 == request.requestId
                || 258 == request.requestId) {
            // 可以使用应用汇客户端登录
            if (LoginHelper.isLoginAvailable(getBaseContext())) {
                showLoginError(new ErrorMsg("登录出错啦，请重试"));
                finish();
            } else {
                showLoginError(new ErrorMsg("登录失败"));
                switchFragment(LoginType.NORMAL_LOGIN);
            }
        }
    }

    @Override
    public void switchRetrievePassword() {
        switchFragment(LoginType.RETRIEVE_PASSWORD);
    }

    @Override
    public void switchRegister() {
        switchFragment(LoginType.REGISTER);
    }

    @Override
    public void onNormalLoginSuccess(Account account) {
        handleLoginAccount(account);
    }

    @Override
    public void onNormalLoginCancel() {
        cancelLogin();
    }

    @Override
    public void switchFastLogin() {
        switchFragment(LoginType.FAST_LOGIN);
    }

    @Override
    public void onGsouLoginSuccess(Account account) {
        handleLoginAccount(account);
    }

    @Override
    public void onGsouLoginCancel() {
        switchFragment(LoginType.NORMAL_LOGIN);
    }

    @Override
    public void onRetrievePasswordSuccess() {
        GlobalUtils.showToast(getBaseContext(), "密码修改成功，请登录...");
        switchFragment(LoginType.NORMAL_LOGIN);
    }

    @Override
    public void onRetrievePasswordCancel() {
        switchFragment(LoginType.NORMAL_LOGIN);
    }

    @Override
    public void onRegisterSuccess() {
        GlobalUtils.showToast(getBaseContext(), "注册成功");
        // After registering, the full dispatch runs again, so a saved ticket or the client may log
        // the user in.
        dispatchLogin();
    }

    @Override
    public void onRegisterCancel() {
        switchFragment(LoginType.NORMAL_LOGIN);
    }

    private void handleLoginAccount(Account account) {
        // The session starts first; finishWithSuccess later reads the user back from
        // AccountManager.getCurrentUser.
        AccountManager.startSession(getBaseContext(), account);
        sendTicketRefreshAndCheck();

        // 更新通知
        try {
            // Polling errors are swallowed so they cannot stop the login from finishing.
            NotificationHelper.startMessagePolling(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Accounts that need binding go to the completion screen, whose success and cancel
        // callbacks both end in finishWithSuccess.
        if (account.needsBinding()) {
            switchFragment(LoginType.PERFECT_GSOU_ACCOUNT);
        } else {
            finishWithSuccess();
        }
    }

    private void finishWithSuccess() {
        showWelcomeToast(this, AccountManager.getCurrentUser());

        if (loginCallback != null) {
            loginCallback.onLoginSuccess(this, AccountManager.getCurrentUser());
            // The login log is recorded only when a callback exists, and only after it has been
            // told of success.
            YYHLogUtils.recordLoginLog(this);
        }
        finish();
    }

    private void cancelLogin() {
        if (loginCallback != null) {
            loginCallback.onLoginCancel();
        }
        // The saved account is cleared, so a cancelled login leaves none behind.
        AccountManager.saveAccount(getBaseContext(), null);
        finish();
    }

    private void showWelcomeToast(Activity activity, Account account) {
        // Falls back to openName when nickName is null or empty.
        String name = TextUtils.isEmpty(account.nickName) ? account.openName : account.nickName;

        // Names over 12 characters keep their first 11 plus two dots, so a 15-character name shows
        // as 13 characters, while a 12-character name stays whole.
        if (name.length() > 12) {
            name = name.substring(0, 11) + "..";
        }

        String msgFormatter = "%1$s\n欢迎回来";
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(getBaseContext(), "yyh_dialog_progress"), null);
        ((TextView) view.findViewById(ResourceUtils.getId(getBaseContext(), "yyh_dialog_msg"))).setText(String.format(msgFormatter, name));
        Toast toast = new Toast(activity);
        toast.setDuration(Toast.LENGTH_LONG);
        // The toast sits 80dp below the top, minus the status bar height, all in pixels.
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, GlobalUtils.dpToPx(activity, 80) - GlobalUtils.getStatusBarHeight(activity));
        toast.setView(view);
        toast.show();
    }

    private void sendTicketRefreshAndCheck() {
        LogSender.getInstance(this).sendTicket();
        LogSender.getInstance(this).sendTicketCheck();
    }

    // 登录失败
    private void showLoginError(ErrorMsg errorMsg) {
        if (loginCallback != null) {
            // Also used for client failures, so every error path clears the saved account below.
            loginCallback.onLoginError(this, errorMsg);
        }
        // 登录失败，清除保存的账号
        AccountManager.saveAccount(getBaseContext(), null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the client helper, which answers through the onClientLogin
        // callbacks below.
        clientLauncher.onLoginResult(requestCode, resultCode, data);
    }

    @Override
    public void onClientLoginSuccess(String ticket) {
        requestTicketLogin(ticket, 258);
        // Set on both success and failure, so the next dispatchLogin starts the client with
        // isLogout true.
        AccountManager.setHasGotTicketFromClient(getBaseContext(), true);
    }

    @Override
    public void onClientLoginFailed() {
        AccountManager.setHasGotTicketFromClient(getBaseContext(), true);
        showLoginError(new ErrorMsg("登录失败"));
        finish();
    }

    @Override
    public void onClientLoginCancel() {
        cancelLogin();
        LogUtils.d("login cancel from client");
    }

    @Override
    public void onPerfectGsouAccountSuccess() {
        finishWithSuccess();
    }

    @Override
    public void onPerfectGsouAccountCancel() {
        // Skipping account completion still counts as a successful login.
        finishWithSuccess();
    }
}
