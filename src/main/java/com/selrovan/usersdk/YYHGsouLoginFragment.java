/*
 * Login screen built on a quick-login account whose username, password and per-account reset flag
 * are kept through SpUtils. When the view is created: with no saved username, the server is asked
 * to create an account (258) and the returned name is stored; with a saved name whose reset flag
 * is set, it logs in at once with the saved password (257); otherwise it shows the name and waits.
 * A login tap saves the password, then sends a password change (259) when a quick login is pending
 * and the name matches the saved one, or a normal login (257) otherwise. Success of 257 or 259
 * passes the account to the host activity through GsouLoginCallback. A host that does not
 * implement the callback makes onCreate throw.
 */
package com.selrovan.usersdk;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import android.support.v4.app.FragmentActivity;

public class YYHGsouLoginFragment extends YYHFragment implements View.OnClickListener{
    /**
     * Only the value 0 selects the "_l" layout in onCreateView. Any other value, including this
     * default, selects the other layout.
     */
    private int loginOrientation = Configuration.ORIENTATION_PORTRAIT;
    private EditText accountInput, passwordInput;
    /**
     * True while the saved account still needs its password set through request 259 rather than a
     * plain login. It is set in checkQuickLoginAccount.
     */
    private boolean quickLoginPending;

    interface GsouLoginCallback{
        void onGsouLoginSuccess(Account account);
        void onGsouLoginCancel();
    }

    /**
     * The orientation travels in the argument bundle, so it is still available when the fragment
     * is recreated from saved state.
     */
    public static YYHGsouLoginFragment newInstance(int loginOrientation){
        YYHGsouLoginFragment fragment = new YYHGsouLoginFragment();

        Bundle args = new Bundle();
        args.putInt("arg_orientation", loginOrientation);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initArguments();
    }

    private void initArguments(){
        // The check runs in onCreate, when getActivity is already attached, so a wrong host fails
        // at once instead of on the first click.
        if(getLoginCallback() == null){
            throw new RuntimeException("Activity must be implements GsouLoginCallback");
        }

        Bundle arg = getArguments();
        if(arg != null){
            loginOrientation = arg.getInt("arg_orientation", Configuration.ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //横屏布局
        if(loginOrientation == 0){
            return inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "yyh_fragment_gsou_login_l"), container, false);
        }else {
            return inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "yyh_fragment_gsou_login"), container, false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        accountInput = (EditText) view.findViewById(ResourceUtils.getId(getActivity(), "edit_gsou_account"));
        passwordInput = (EditText) view.findViewById(ResourceUtils.getId(getActivity(), "edit_gsou_password"));
        view.findViewById(ResourceUtils.getId(getActivity(), "tv_header_back")).setOnClickListener(this);
        view.findViewById(ResourceUtils.getId(getActivity(), "btn_login")).setOnClickListener(this);
        // The account field cannot be focused or edited, so its text only comes from saved
        // preferences or the 258 reply.
        accountInput.setClickable(false);
        accountInput.setFocusable(false);

        checkQuickLoginAccount();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == ResourceUtils.getId(getActivity(), "tv_header_back")){
            GsouLoginCallback loginCallback = getLoginCallback();
            if(loginCallback != null){
                loginCallback.onGsouLoginCancel();
            }
        }else if(v.getId() == ResourceUtils.getId(getActivity(), "btn_login")){
            String userName = accountInput.getText().toString();
            // An empty account name returns without a toast, which happens while the 258 account
            // creation has not yet filled the field.
            if (TextUtils.isEmpty(userName)) {
                return;
            }
            String password = InputValidator.getPassword(passwordInput);
            if (password == null) {
                GlobalUtils.showToast(getActivity(), "请填写6~18位密码");
                return;
            }

            // The password is stored before any request is sent, whatever the outcome.
            SpUtils.putString(getActivity(), "yyh_quick_login_password", password);

            // Example: the saved name is the one the 258 reply stored and quickLoginPending is
            // true, so the tap sends 259. If the name differs or nothing is pending, a normal 257
            // login is sent.
            if(quickLoginPending && SpUtils.getString(getActivity(), "yyh_quick_login_username", "").equals(userName)){
                quickLogin();
            }else {
                showTopLoading("登录中...");
                mHttpService.login(userName, CryptoUtils.encryptString(password), mHttpHandler, 257);

                // The login info is saved as soon as the request is sent, before the result is
                // known.
                saveLoginInfo(userName, password);
            }
        }
    }

    private void quickLogin(){
        String userName = accountInput.getText().toString();
        String password = passwordInput.getText().toString();

        showTopLoading("极速登录中...");

        // Sends the encrypted username, the encrypted password and the plain username, tagged 259.
        // The reply handler sets the reset flag and completes the login.
        mHttpService.changePassword(mHttpHandler, 259, CryptoUtils.encryptString(userName), CryptoUtils.encryptString(password), userName);

        saveLoginInfo(userName, password);
    }

    private void checkQuickLoginAccount(){
        String gsouLoginAccount = SpUtils.getString(getActivity(), "yyh_quick_login_username", null);
        if(TextUtils.isEmpty(gsouLoginAccount)){
            LogUtils.e("YYHGsouLoginFragment", "gsou account is empty...");

            // The loading dialog is closed by FragmentHandler when the 258 reply arrives.
            showLoading("帐号创建中...");

            //由服务器创建帐号并返回
            mHttpService.quickRegister(mHttpHandler, 258);

            // Set right away so that, once 258 fills in the name, the first login tap takes the
            // 259 path.
            quickLoginPending = true;
        }else{
            String gsouLoginPassword = SpUtils.getString(getActivity(), "yyh_quick_login_password", null);
            // The flag key is the username followed by a fixed suffix, so each quick account has
            // its own flag.
            boolean isQuickLoginPasswordReset = SpUtils.getBoolean(getActivity(), gsouLoginAccount + "yyh_is_quick_login_password_reset", false);
            // A set flag means 259 has already succeeded for this account, so it logs in directly
            // with the saved password.
            if(isQuickLoginPasswordReset){
                quickLoginPending = false;

                accountInput.setText(gsouLoginAccount);
                passwordInput.setText(gsouLoginPassword);

                showTopLoading("极速登录中...");

                mHttpService.login(gsouLoginAccount, CryptoUtils.encryptString(gsouLoginPassword), mHttpHandler, 257);

                saveLoginInfo(gsouLoginAccount, gsouLoginPassword);
            }else {
                accountInput.setText(gsouLoginAccount);
                quickLoginPending = true;
            }
        }
    }

    /**
     * The password is stored in the accountHint field of the saved entry, and the current time is
     * recorded as the last login time.
     */
    private void saveLoginInfo(String account, String password){
        SavedAccount savedAccount = new SavedAccount();
        savedAccount.accountName = account;
        savedAccount.accountHint = password;
        savedAccount.lastLoginTime = System.currentTimeMillis();
        SavedAccount.saveAccount(getActivity(), savedAccount);
    }

    /**
     * Returns null when the fragment is detached or the host does not implement GsouLoginCallback;
     * every caller checks for null.
     */
    private GsouLoginCallback getLoginCallback(){
        FragmentActivity activity = getActivity();
        if(activity != null && activity instanceof GsouLoginCallback){
            return (GsouLoginCallback)activity;
        }
        return null;
    }

    @Override
    protected void handleErrorMessage(Message msg) {
        GlobalUtils.showToast(mActivity, "网络错误");
    }

    @Override
    protected void handleSuccessMessage(Message msg) {
        HttpManager.QueuedRequest request = (HttpManager.QueuedRequest)msg.obj;

        // msg.obj must be an HttpManager.QueuedRequest carrying the response string, and a status
        // of 0 means success. Ids without a case are ignored.
        switch (request.requestId){
            case 257:{
                AccountResponse loginResult = ResponseParser.parseUserInfo((String) request.result);
                if(loginResult == null || loginResult.status != 0){
                    LogUtils.e("YYHGsouLoginFragment", "login error..");
                    GlobalUtils.showToast(mActivity, loginResult == null ? "登录失败" : loginResult.message);
                    return;
                }
                LogUtils.e("YYHGsouLoginFragment", "login success..");

                Account account = loginResult.account;
                // The account is tagged "way_quicklogin" before it is handed to the host.
                account.loginWay = "way_quicklogin";
                GsouLoginCallback loginCallback = getLoginCallback();
                if(loginCallback != null){
                    loginCallback.onGsouLoginSuccess(account);
                }
            }
            break;
            case 258:{
                AccountResponse accountItem = ResponseParser.parseUserInfo((String) request.result);
                if(accountItem == null || accountItem.status != 0){
                    LogUtils.e("YYHGsouLoginFragment", "create gsou login account failed..");
                    GlobalUtils.showToast(mActivity, "创建极速登录帐号失败，请重试");
                    return;
                }

                Account account = accountItem.account;
                // The new name fills the locked field. The saved password is cleared so that the
                // password typed on the next tap becomes this account's password through 259.
                accountInput.setText(account.userName);

                SpUtils.putString(getActivity(), "yyh_quick_login_username", account.userName);
                SpUtils.putString(getActivity(), "yyh_quick_login_password", null);
            }
            break;
            case 259:{
                AccountResponse accountItem = ResponseParser.parseUserInfo((String) request.result);
                if(accountItem == null || accountItem.status != 0){
                    LogUtils.e("YYHGsouLoginFragment", "reset gsou login password failed..");
                    GlobalUtils.showToast(mActivity, "极速登录失败");
                    return;
                }

                Account account = accountItem.account;

                // Setting this flag makes the next checkQuickLoginAccount log in directly through
                // 257.
                SpUtils.putBoolean(getActivity(), account.userName + "yyh_is_quick_login_password_reset", true);

                account.loginWay = "way_quicklogin";

                GsouLoginCallback loginCallback = getLoginCallback();
                if(loginCallback != null){
                    loginCallback.onGsouLoginSuccess(account);
                }
            }
            break;
        }
    }
}
