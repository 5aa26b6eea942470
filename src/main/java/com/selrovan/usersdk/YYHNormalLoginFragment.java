/*
 * Drives a login screen that switches between phone-plus-captcha login and username-plus-password
 * login, and reports outcomes to the host activity through NormalLoginCallback. onViewCreated
 * binds views and click handlers, then onClick routes each button to a login method, which
 * validates input, shows a loading indicator and sends an HTTP request tagged with a numeric
 * request id. Replies come back through handleSuccessMessage or handleErrorMessage, where the
 * request id decides how the result is parsed and which login way is recorded. The phoneLoginMode
 * flag and the recordedAccounts list are the state shared between the mode toggle, the login
 * button and the saved-account dropdown.
 */
package com.selrovan.usersdk;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import android.support.v4.app.FragmentActivity;
import com.telmevia.sdk.YYHSDKAPI;

import java.util.List;

/**
 * Implements CaptchaEditText.Callback so the captcha field can ask this fragment for the phone
 * number it should use.
 */
public class YYHNormalLoginFragment extends YYHFragment
        implements View.OnClickListener, CaptchaEditText.Callback {

    private ImageView recordedUsernameButton;
    private EditText usernameField;
    private EditText passwordField;
    private EditText phoneField;
    private CaptchaEditText captchaField;
    private TextView fastLoginTipsView;
    private TextView switchFastLoginView;
    private View captchaLayout;
    private View usernameContainer;
    private View passwordLayout;

    private YYHVoiceCaptchaView voiceCaptchaView;

    // a cache
    private List<SavedAccount> recordedAccounts;

    /**
     * Starts true, so the first setPhoneLoginMode call in onViewCreated shows the phone form;
     * because the instance is retained, the flag keeps its value when the view is rebuilt.
     */
    private boolean phoneLoginMode = true;

    /**
     * The int goes into the arguments bundle under "arg_param", which the framework restores with
     * the fragment.
     */
    public static YYHNormalLoginFragment newInstance(int param) {
        YYHNormalLoginFragment fragment = new YYHNormalLoginFragment();

        Bundle args = new Bundle();
        args.putInt("arg_param", param);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // retain
        setRetainInstance(true);
        // Checking here makes a host without NormalLoginCallback fail as soon as the fragment is
        // created, rather than on the first click.
        checkCallback();
    }

    /**
     * Throws whenever getLoginCallback returns null, which covers both a fragment with no activity
     * and an activity that does not implement the interface.
     */
    private void checkCallback() {
        // the host activity must implement NormalLoginCallback
        NormalLoginCallback callback = getLoginCallback();
        if (null == callback) {
            throw new RuntimeException("Activity must be implements LoginCallback");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is looked up by name through ResourceUtils; attachToRoot is false because the
        // fragment manager attaches the returned view itself.
        return inflater.inflate(
                ResourceUtils.getLayoutId(getActivity(), "yyh_fragment_login"), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every view is found by resource name at runtime, so a renamed id in the layout yields a
        // null view and a failure at its first use below.
        usernameField = (EditText) view.findViewById(ResourceUtils.getId(getActivity(), "username"));
        passwordField = (EditText) view.findViewById(ResourceUtils.getId(getActivity(), "password"));
        recordedUsernameButton = (ImageView) view.findViewById(ResourceUtils.getId(getActivity(), "recoreded_username"));

        phoneField = (EditText) view.findViewById(ResourceUtils.getId(
                getActivity(), "edit_login_phone"));
        captchaField = (CaptchaEditText) view.findViewById(ResourceUtils.getId(
                getActivity(), "edit_login_captcha"));
        voiceCaptchaView =  (YYHVoiceCaptchaView) view.findViewById(ResourceUtils.getId(
                getActivity(), "edit_login_voiceCaptcha"));
        fastLoginTipsView = (TextView) view.findViewById(ResourceUtils.getId(
                getActivity(), "text_login_fastLoginTips"));
        switchFastLoginView = (TextView) view.findViewById(ResourceUtils.getId(
                getActivity(), "switchFastLogin"));
        captchaLayout = view.findViewById(ResourceUtils.getId(
                getActivity(), "layout_login_captcha"));
        usernameContainer = view.findViewById(ResourceUtils.getId(
                getActivity(), "username_container"));
        passwordLayout = view.findViewById(ResourceUtils.getId(
                getActivity(), "layout_login_password"));

        // third-party login
        view.findViewById(ResourceUtils.getId(getActivity(), "weChatLogin")).setOnClickListener(this);
        view.findViewById(ResourceUtils.getId(getActivity(), "qqLogin")).setOnClickListener(this);
        view.findViewById(ResourceUtils.getId(getActivity(), "weiBoLogin")).setOnClickListener(this);
        view.findViewById(ResourceUtils.getId(getActivity(), "facebookLogin")).setOnClickListener(this);


        view.findViewById(ResourceUtils.getId(
                getActivity(), "iv_close")).setOnClickListener(this);

        view.findViewById(ResourceUtils.getId(getActivity(), "login")).setOnClickListener(this);
        view.findViewById(ResourceUtils.getId(
                getActivity(), "gsou_login")).setOnClickListener(this);
        view.findViewById(ResourceUtils.getId(
                getActivity(), "regist")).setOnClickListener(this);
        view.findViewById(ResourceUtils.getId(
                getActivity(), "retrieve_password")).setOnClickListener(this);
        // All clickable views share this fragment as their listener; onClick tells them apart by
        // comparing resolved ids.
        switchFastLoginView.setOnClickListener(this);

        recordedUsernameButton.setOnClickListener(this);

        // Sets the captcha field up for phone delivery in fast login and links the voice captcha
        // view; setCallback lets the field pull the phone number through
        // onGetInputAccountFromCaptcha.
        captchaField.setSendChannel(CaptchaEditText.SEND_CHANNEL_PHONE);
        captchaField.setUsage(CaptchaEditText.USAGE_FAST_LOGIN);
        captchaField.setVoiceCaptchaView(voiceCaptchaView);
        captchaField.setCallback(this);

        // really hidden feature
        usernameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The whole field text is checked after each edit, so a trigger fires only when
                // the field holds exactly that string, typed in full or pasted.
                handleInput(s.toString());
            }

            private void handleInput(final String input) {
                if (".info".equals(input)) {
                    String typeString = "";
                    // Online types map to one label and single-player types to the other; any
                    // other type leaves typeString empty in the toast.
                    switch (GlobalUtils.getSDKType()) {
                        case YYHSDKAPI.TYPE_ONLINE_ACCOUNT:
                        case YYHSDKAPI.TYPE_ONLINE_NOACCOUNT:
                            typeString = "网游";
                            break;
                        case YYHSDKAPI.TYPE_SINGLE_ACCOUNT:
                        case YYHSDKAPI.TYPE_SINAGE_NOACCOUNT:
                            typeString = "单机";
                            break;
                    }
                    final String versionInfo = "版本号：" + GlobalUtils.getSDKVersionName()
                            + "\n" + "类型：" + typeString;
                    GlobalUtils.showToast(mActivity, versionInfo);
                } else if ("test@sdk.example".equals(input)) {
                    String loginID = Integer.toString(GlobalUtils.getLoginId());
                    String pkg = getActivity().getPackageName();
                    String appID = GlobalUtils.getAppid();
                    // Sent with request id 262, whose reply is shown as a verification result by
                    // the 262 branch of handleSuccessMessage.
                    mHttpService.queryPayOrder(mHttpHandler, 262,
                            loginID, pkg, appID);
                } else if (".debug".equals(input)) {
                    // Turns debug mode on globally; nothing in this class turns it off again.
                    YYHSDKAPI.setDebugModel(true);
                }
            }
        });

        // Loads saved accounts first so the dropdown button is shown or hidden correctly from the
        // start.
        updateRecordedUsernameVisibility();
        // Reapplies the stored mode, which restores the earlier mode when a retained instance gets
        // a new view.
        setPhoneLoginMode(phoneLoginMode);
    }

    /**
     * Refreshes the recordedAccounts cache from storage and hides the dropdown button when the
     * list is null or empty.
     */
    private void updateRecordedUsernameVisibility() {
        recordedAccounts = SavedAccount.loadAccounts(getActivity());
        if (recordedAccounts == null || recordedAccounts.size() <= 0) {
            recordedUsernameButton.setVisibility(View.GONE);
        } else {
            recordedUsernameButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the flag and swaps which form is visible; the switch label always names the other
     * mode, the one the next tap will select.
     */
    private void setPhoneLoginMode(boolean enabled) {
        phoneLoginMode = enabled;
        if (enabled) {
            phoneField.setVisibility(View.VISIBLE);
            captchaLayout.setVisibility(View.VISIBLE);
            voiceCaptchaView.setVisibility(View.VISIBLE);
            fastLoginTipsView.setVisibility(View.VISIBLE);
            usernameContainer.setVisibility(View.GONE);
            passwordLayout.setVisibility(View.GONE);
            switchFastLoginView.setText("账号登录");
        } else {
            phoneField.setVisibility(View.GONE);
            captchaLayout.setVisibility(View.GONE);
            // Voice captcha and tips use INVISIBLE rather than GONE, so they keep their layout
            // space while the account form is shown.
            voiceCaptchaView.setVisibility(View.INVISIBLE);
            fastLoginTipsView.setVisibility(View.INVISIBLE);
            usernameContainer.setVisibility(View.VISIBLE);
            passwordLayout.setVisibility(View.VISIBLE);
            switchFastLoginView.setText("手机号登录");
        }
    }

    /**
     * Returns the host cast to NormalLoginCallback, or null when there is no activity or it lacks
     * the interface; every caller null-checks the result.
     */
    private NormalLoginCallback getLoginCallback() {
        final FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof NormalLoginCallback) {
            return (NormalLoginCallback) activity;
        }
        return null;
    }

    @Override
    protected void handleErrorMessage(Message msg) {
        LogUtils.e("YYHLoginFragment", "handleErrorMessage...");
        // Every failed request, login or not, ends in the same network-error toast.
        GlobalUtils.showToast(mActivity, "网络错误");
    }

    @Override
    protected void handleSuccessMessage(Message msg) {
        // msg.obj carries the queued request: requestId is the id given when it was sent and
        // result holds the raw response string.
        HttpManager.QueuedRequest request = (HttpManager.QueuedRequest) msg.obj;
        // 256 comes from loginWithAccount, 257 from quickLogin and 258 from loginWithPhone; all
        // three share one user-info parser.
        switch (request.requestId) {
            case 256:
            case 257:
            case 258:
                AccountResponse accountItem = ResponseParser.parseUserInfo((String) request.result);
                // Success needs a parsed response, status 0 and a non-null account; anything else
                // falls through to the failure toast.
                if (accountItem != null && accountItem.status == 0 && accountItem.account != null) {
                    LogUtils.e("YYHLoginFragment", "login success..");
                    Account account = accountItem.account;
                    // set loginWay
                    if (request.requestId == 258) {
                        account.loginWay = "way_fast";
                    } else if (request.requestId == 257) {
                        account.loginWay = "way_quicklogin";
                    } else {
                        account.loginWay = "way_login";
                    }
                    NormalLoginCallback loginCallback = getLoginCallback();
                    if (loginCallback != null) {
                        loginCallback.onNormalLoginSuccess(account);
                    }
                } else {
                    LogUtils.e("YYHLoginFragment", "login error..");
                    String message = "登录失败";
                    // The generic failure text is used only when parsing returned null; a parsed
                    // error response shows its own message.
                    if (accountItem != null) {
                        message = accountItem.message;
                    }
                    GlobalUtils.showToast(mActivity, message);
                }
                break;
            // On status 0 the returned name fills the username field and is stored under
            // "yyh_quick_login_username", the same key quickLogin reads.
            case 261:
                final AccountResponse userItem = ResponseParser.parseUserInfo((String) request.result);
                if (userItem != null && userItem.status == 0) {
                    // create success..
                    Account user = userItem.account;
                    // set username
                    usernameField.setText(user.userName);
                    passwordField.setHint("设置密码：6~18位");
                    // remember the username for quick login
                    SpUtils.putString(getActivity(), "yyh_quick_login_username", user.userName);
                } else {
                    // create failed
                    LogUtils.e("YYHLoginFragment", "create gsou login account failed..");
                    GlobalUtils.showToast(mActivity, "创建极速登录帐号失败，请重试");
                }
                break;
            // Unlike the login replies, status here is compared as the string "0".
            case 262:
                UserInfo baseResponse =
                        ResponseParser.parseBaseResponse((String) request.result);
                if (baseResponse != null) {
                    final StringBuilder msgBuilder = new StringBuilder();
                    if (baseResponse.status.equals("0")) {
                        msgBuilder.append("验证成功");
                    } else {
                        msgBuilder.append("验证失败");
                    }
                    // The outcome text is shown through showLoading, and the server message only
                    // goes to the debug log.
                    GlobalUtils.showLoading(msgBuilder.toString(), getActivity());
                    LogUtils.d("YYHLoginFragment", baseResponse.message);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens a dropdown of recordedAccounts under the username field; returns at once when the
     * cache is null or empty.
     */
    private void showRecordedAccounts() {
        if (recordedAccounts == null || recordedAccounts.size() <= 0) {
            return;
        }

        final PopupWindow popupWindow = new PopupWindow();
        final ListView listView = new ListView(getActivity());
        listView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final AccountListAdapter adapter = new AccountListAdapter(recordedAccounts);
        adapter.setListener(new AccountListAdapter.AccountListener() {
            @Override
            public void onAccountSelected(final String accountName, String accountHint) {
                // Choosing an entry closes the popup and fills both fields, putting the stored
                // hint into the password field.
                popupWindow.dismiss();
                usernameField.setText(accountName);
                passwordField.setText(accountHint);
            }

            @Override
            public void onAccountsEmpty() {
                popupWindow.dismiss();
                // The adapter was given this same list object, so this size check sees whatever
                // the adapter has done to it.
                if (recordedAccounts.size() <= 0) {
                    recordedUsernameButton.setVisibility(View.GONE);
                }
            }
        });
        listView.setAdapter(adapter);
        // The popup takes the username field's width, which is already laid out when the button is
        // tapped.
        popupWindow.setWidth(usernameField.getWidth());
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // framework drawable used as the dropdown background
        popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.drawable.spinner_dropdown_background));
        // Being focusable, with a background set, lets the popup take input and close on a touch
        // outside it.
        popupWindow.setFocusable(true);
        popupWindow.setContentView(listView);
        popupWindow.showAsDropDown(usernameField);
        // The arrow points up while the popup is open; the dismiss listener below turns it back
        // down.
        recordedUsernameButton.setImageResource(
                ResourceUtils.getDrawableId(getActivity(), "yyh_arrow_up"));

        // Registered after showAsDropDown, it still covers every later dismissal, including those
        // from the list callbacks.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                recordedUsernameButton.setImageResource(
                        ResourceUtils.getDrawableId(getActivity(), "yyh_arrow_down"));
            }
        });
    }

    /**
     * Stamps the pair with the current time as lastLoginTime; SavedAccount.saveAccount decides how
     * it is stored.
     */
    private void saveRecordedAccount(String accountName, String accountHint) {
        SavedAccount savedAccount = new SavedAccount();
        savedAccount.accountName = accountName;
        savedAccount.accountHint = accountHint;
        savedAccount.lastLoginTime = System.currentTimeMillis();
        SavedAccount.saveAccount(getActivity(), savedAccount);
    }

    private void loginWithAccount() {
        // InputValidator returns null for rejected input, and each null stops the login before any
        // request is sent.
        final String account = InputValidator.getAccount(usernameField);
        if (account == null) {
            return;
        }
        final String password = InputValidator.getPassword(passwordField);
        if (password == null) {
            return;
        }

        showTopLoading("登录中...");
        // The password is encrypted with CryptoUtils before sending; the reply arrives as request
        // 256.
        mHttpService.login(account, CryptoUtils.encryptString(password), mHttpHandler,
                256);

        // The account is saved as soon as the request is sent, whatever the server later answers.
        saveRecordedAccount(account, password);
    }

    private void loginWithPhone() {
        final String phone = InputValidator.getPhone(phoneField);
        if (phone == null) {
            return;
        }
        final String captcha = InputValidator.getCaptcha(captchaField);
        if (captcha == null) {
            return;
        }

        showTopLoading("登录中...");
        // The captcha goes unencrypted and nothing is saved to the dropdown; the reply arrives as
        // request 258.
        mHttpService.loginByPhone(phone, captcha, mHttpHandler, 258);
    }

    private void quickLogin() {
        String account = SpUtils.getString(
                getActivity(), "yyh_quick_login_username", null);
        String password = SpUtils.getString(
                getActivity(), "yyh_quick_login_password", null);
        // The reset flag's key is the username followed by the suffix, so user "abc" reads
        // "abcyyh_is_quick_login_password_reset", and with no stored username the key starts with
        // "null".
        boolean reset = SpUtils.getBoolean(
                getActivity(), account + "yyh_is_quick_login_password_reset", false);
        // All three values are required; missing any of them leads to the toast branch instead of
        // a request.
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password) && reset) {
            showTopLoading("极速登录中...");
            mHttpService.login(account, CryptoUtils.encryptString(password),
                    mHttpHandler, 257);
            saveRecordedAccount(account, password);
        } else {
            // Only the demo app hands control to the host's switchFastLogin; other apps just get
            // an explanatory toast.
            if (GlobalUtils.isDemoApp(getActivity())) {
                // support quick login in demo
                NormalLoginCallback loginCallback = getLoginCallback();
                if (loginCallback != null) {
                    loginCallback.switchFastLogin();
                }
                GlobalUtils.showToast(mActivity, "创建极速账号功能仅在应用汇官方demo中暂时保留");
            } else {
                GlobalUtils.showToast(
                        mActivity, "由于账号系统调整，不再支持创建极速账号，现在您可使用短信验证码快捷登录");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name on each click and compared in order; a view matching none of
        // them is ignored.
        int id = v.getId();
        if (id == ResourceUtils.getId(getActivity(), "iv_close")) {
            NormalLoginCallback loginCallback = getLoginCallback();
            if (loginCallback != null) {
                loginCallback.onNormalLoginCancel();
            }
        } else if (id == ResourceUtils.getId(getActivity(), "recoreded_username")) {
            showRecordedAccounts();
        } else if (id == ResourceUtils.getId(getActivity(), "login")) {
            // The current mode alone decides which login runs, so the hidden form's fields are not
            // read.
            if (phoneLoginMode) {
                loginWithPhone();
            } else {
                loginWithAccount();
            }
        } else if (id == ResourceUtils.getId(getActivity(), "gsou_login")) {
            quickLogin();
        } else if (id == ResourceUtils.getId(getActivity(), "regist")) {
            NormalLoginCallback loginCallback = getLoginCallback();
            if (loginCallback != null) {
                loginCallback.switchRegister();
            }
        } else if (id == ResourceUtils.getId(getActivity(), "retrieve_password")) {
            NormalLoginCallback loginCallback = getLoginCallback();
            if (loginCallback != null) {
                loginCallback.switchRetrievePassword();
            }
        } else if (id == ResourceUtils.getId(getActivity(), "switchFastLogin")) {
            setPhoneLoginMode(!phoneLoginMode);
        } else if (id == ResourceUtils.getId(getActivity(), "weChatLogin")) {
            // All four third-party buttons show the same download dialog; none of them starts a
            // login here.
            showThirdPartyLoginTip();
        } else if (id == ResourceUtils.getId(getActivity(), "qqLogin")) {
            showThirdPartyLoginTip();
        } else if (id == ResourceUtils.getId(getActivity(), "weiBoLogin")) {
            showThirdPartyLoginTip();
        } else if (id == ResourceUtils.getId(getActivity(), "facebookLogin")) {
            showThirdPartyLoginTip();
        }
    }

    private void showThirdPartyLoginTip() {
        final UpgradeDialog tipDialog = new UpgradeDialog(getActivity());
        tipDialog.setMessage("由于登录体系调整，若要使用第三方账号登录游戏，可下载商店客户端后选择第三方账号登录，然后再回到游戏");
        tipDialog.setButtonText("下载客户端并登录");
        tipDialog.show();
    }

    @Override
    public String onGetInputAccountFromCaptcha() {
        return InputValidator.getPhone(phoneField);
    }

    /**
     * Contract the host activity must implement; checkCallback enforces it in onCreate, and every
     * call goes through getLoginCallback.
     */
    interface NormalLoginCallback {
        void switchRegister();

        void switchRetrievePassword();

        void switchFastLogin();

        void onNormalLoginCancel();

        void onNormalLoginSuccess(Account user);
    }
}
