/*
 * Registers a new account by email in two server round trips. The register button validates email,
 * captcha and password and sends request 259 to verify the captcha. Only a status-0 reply to that
 * triggers request 260, which registers with the email and the password passed through
 * CryptoUtils.encryptString. handleSuccessMessage tells the two replies apart by request id, and
 * on the second success it reports to the host activity through RegisterCallback. The host
 * activity must implement RegisterCallback or onCreate throws.
 */
package com.selrovan.usersdk;

import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import android.support.v4.app.FragmentActivity;

public class YYHRegisterFragment extends YYHFragment implements View.OnClickListener,
        CaptchaEditText.Callback {
    interface RegisterCallback {
        void onRegisterSuccess();
        void onRegisterCancel();
    }

    private EditText emailField;
    private CaptchaEditText captchaField;
    private EditText passwordField;

    public static YYHRegisterFragment newInstance(int orientation) {
        YYHRegisterFragment fragment = new YYHRegisterFragment();
        Bundle args = new Bundle();
        // The orientation is stored under "arg_orientation"; nothing in this class reads it back.
        args.putInt("arg_orientation", orientation);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fails at creation when the host activity lacks RegisterCallback, since getCallback would
        // otherwise return null.
        checkCallback();
    }

    private void checkCallback() {
        RegisterCallback callback = getCallback();
        if (callback == null) {
            throw new RuntimeException("Activity must be implements RegisterCallback");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "yyh_fragment_regist"),
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emailField = (EditText) view.findViewById(ResourceUtils.getId(getActivity(), "edit_register_email"));
        captchaField = (CaptchaEditText) view.findViewById(ResourceUtils.getId(getActivity(), "edit_register_captcha"));
        passwordField = (EditText) view.findViewById(ResourceUtils.getId(getActivity(), "edit_register_password"));
        TextView agreementView = (TextView) view.findViewById(ResourceUtils.getId(getActivity(), "tv_registration_agreement"));

        view.findViewById(ResourceUtils.getId(getActivity(), "tv_header_back")).setOnClickListener(this);
        view.findViewById(ResourceUtils.getId(getActivity(), "btn_regist")).setOnClickListener(this);
        agreementView.setOnClickListener(this);
        // The send channel is set once to email; this screen has no mode switch and no voice
        // captcha view.
        captchaField.setSendChannel(CaptchaEditText.SEND_CHANNEL_EMAIL);
        captchaField.setUsage(CaptchaEditText.USAGE_REGISTER);
        captchaField.setCallback(this);
        // The agreement string resource is a format with one argument, filled with the agreement
        // title, and the result is parsed as HTML before display.
        agreementView.setText(Html.fromHtml(getResources().getString(
                ResourceUtils.getStringId(getActivity(), "yyh_registration_agreement"), "《示例用户注册协议》")));
    }

    private RegisterCallback getCallback() {
        FragmentActivity activity = getActivity();
        return (activity != null && activity instanceof RegisterCallback)
                ? (RegisterCallback) activity : null;
    }

    @Override
    protected void handleErrorMessage(Message message) {
        GlobalUtils.showToast(mActivity, "网络错误");
    }

    @Override
    protected void handleSuccessMessage(Message message) {
        HttpManager.QueuedRequest request = (HttpManager.QueuedRequest) message.obj;
        switch (request.requestId) {
            // Reply to the captcha check: success chains straight into the registration request,
            // and failure shows the server text, or a fixed message when parsing returned null.
            case 259: {
                AccountResponse item = ResponseParser.parseUserInfo((String) request.result);
                if (item != null && item.status == 0) {
                    LogUtils.e("YYHRegisterFragment", "verify captcha success...");
                    submitRegistration();
                } else {
                    String errorText = item != null ? item.message : "验证码不正确";
                    GlobalUtils.showToast(mActivity, errorText);
                }
                break;
            }
            // Reply to the registration itself; only this case reports success to the host.
            case 260: {
                AccountResponse item = ResponseParser.parseUserInfo((String) request.result);
                if (item != null && item.status == 0) {
                    LogUtils.e("YYHRegisterFragment", "regist success...");
                    RegisterCallback callback = getCallback();
                    if (callback != null) {
                        callback.onRegisterSuccess();
                    }
                } else {
                    String errorText = item != null ? item.message : "注册失败";
                    GlobalUtils.showToast(mActivity, errorText);
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceUtils.getId(getActivity(), "tv_header_back")) {
            RegisterCallback callback = getCallback();
            if (callback != null) {
                callback.onRegisterCancel();
            }
        } else if (view.getId() == ResourceUtils.getId(getActivity(), "btn_regist")) {
            validateAndVerifyCaptcha();
        } else if (view.getId() == ResourceUtils.getId(getActivity(), "tv_registration_agreement")) {
            // Opens the user agreement page in YYHWebActivity with a fixed title.
            YYHWebActivity.launch(mActivity, "http://www.usersdk.example/static/protocol-cli.html", "用户协议");
        }
    }

    /**
     * The checks run in the order email, captcha, password and stop at the first null; the
     * password is validated here although it is only sent later by submitRegistration.
     */
    private void validateAndVerifyCaptcha() {
        String email = InputValidator.getEmail(emailField);
        if (email == null) return;
        String code = InputValidator.getCaptcha(captchaField);
        if (code == null) return;
        String password = InputValidator.getPassword(passwordField);
        if (password == null) return;

        requestCaptchaVerify(email, code);
    }

    private void requestCaptchaVerify(String email, String code) {
        showLoading("校验验证码...");
        // 259 tags the reply so handleSuccessMessage can route it to the captcha case.
        mHttpService.verifyCaptcha(
                mHttpHandler, 259,
                email, 0, code
        );
    }

    /**
     * Reads the fields again, trimmed, instead of reusing the validated values, so the text
     * present when the captcha reply arrives is what gets registered; the password is passed
     * through CryptoUtils.encryptString and 260 tags the reply.
     */
    private void submitRegistration() {
        String email = emailField.getText().toString().trim();
        String password = passwordField.getText().toString().trim();
        showLoading("注册中...");
        mHttpService.register(email, CryptoUtils.encryptString(password), mHttpHandler,
                260);
    }

    @Override
    public String onGetInputAccountFromCaptcha() {
        return InputValidator.getEmail(emailField);
    }
}
