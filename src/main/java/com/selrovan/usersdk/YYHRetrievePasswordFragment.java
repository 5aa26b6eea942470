/*
 * Resets a forgotten password using a phone number or an email address. The radio group sets the
 * shared usePhone flag through switchAccountMode, which swaps the visible account field and the
 * captcha field's send channel. The confirm button validates the account, the captcha and the new
 * password, then sends one reset request tagged 260 with the password passed through
 * CryptoUtils.encryptString. handleSuccessMessage reports a status of 0 to the host activity as
 * success. The host activity must implement RetrievePasswordCallback or onCreate throws, and the
 * title view is the only way to report cancel.
 */
package com.selrovan.usersdk;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import android.support.v4.app.FragmentActivity;

public class YYHRetrievePasswordFragment extends YYHFragment implements View.OnClickListener,
        CaptchaEditText.Callback {
    /**
     * Implemented by the host activity and found through getActivity() each time rather than
     * stored.
     */
    interface RetrievePasswordCallback {
        void onRetrievePasswordSuccess();
        void onRetrievePasswordCancel();
    }

    private EditText phoneField;
    private EditText emailField;
    private CaptchaEditText captchaField;
    private EditText passwordField;
    private YYHVoiceCaptchaView voiceCaptchaView;
    /**
     * Phone mode by default; onGetInputAccountFromCaptcha also reads it, so the captcha goes to
     * the account field the current mode shows.
     */
    private boolean usePhone = true;

    public static YYHRetrievePasswordFragment newInstance(int orientation) {
        YYHRetrievePasswordFragment fragment = new YYHRetrievePasswordFragment();
        Bundle args = new Bundle();
        // The orientation goes under "arg_param"; nothing in this class reads it back.
        args.putInt("arg_param", orientation);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws at creation when the host activity does not implement RetrievePasswordCallback.
        checkCallback();
    }

    private void checkCallback() {
        RetrievePasswordCallback callback = getCallback();
        if (callback == null) {
            throw new RuntimeException("Activity must be implements RetrievePasswordCallback");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "yyh_fragment_retrieve"),
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        phoneField = (EditText) view.findViewById(ResourceUtils.getId(getActivity(), "edit_retrievePassword_phone"));
        emailField = (EditText) view.findViewById(ResourceUtils.getId(getActivity(), "edit_retrievePassword_email"));
        captchaField = (CaptchaEditText) view.findViewById(ResourceUtils.getId(getActivity(), "edit_retrievePassword_captcha"));
        passwordField = (EditText) view.findViewById(ResourceUtils.getId(getActivity(), "edit_retrievePassword_password"));
        voiceCaptchaView = (YYHVoiceCaptchaView) view.findViewById(ResourceUtils.getId(getActivity(), "yyh_edit_retrievePassword_voiceCaptcha"));
        RadioGroup radioGroup = (RadioGroup) view.findViewById(ResourceUtils.getId(getActivity(), "radioGroup_retrievePassword_way"));

        view.findViewById(ResourceUtils.getId(getActivity(), "text_retrievePassword_title")).setOnClickListener(this);
        view.findViewById(ResourceUtils.getId(getActivity(), "button_retrievePassword_confirm")).setOnClickListener(this);
        // The captcha field asks back through onGetInputAccountFromCaptcha for the account and has
        // the voice captcha view attached.
        captchaField.setCallback(this);
        captchaField.setUsage(CaptchaEditText.USAGE_FIND_PASSWORD);
        captchaField.setVoiceCaptchaView(voiceCaptchaView);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == ResourceUtils.getId(getActivity(), "radio_retrievePassword_phone")) {
                    switchAccountMode(true);
                } else if (checkedId == ResourceUtils.getId(getActivity(), "radio_retrievePassword_mail")) {
                    switchAccountMode(false);
                }
            }
        });
        // Applies the default phone mode to the views just found.
        switchAccountMode(usePhone);
    }

    /**
     * In either mode the captcha field is hidden and then shown again in the same call, so it ends
     * visible; in email mode the voice view is INVISIBLE rather than GONE and keeps its layout
     * space.
     */
    private void switchAccountMode(boolean phone) {
        usePhone = phone;
        if (usePhone) {
            phoneField.setVisibility(View.VISIBLE);
            emailField.setVisibility(View.GONE);
            captchaField.setSendChannel(CaptchaEditText.SEND_CHANNEL_PHONE);
            voiceCaptchaView.setVisibility(View.VISIBLE);
            captchaField.setVisibility(View.GONE);
            captchaField.setVisibility(View.VISIBLE);
        } else {
            emailField.setVisibility(View.VISIBLE);
            phoneField.setVisibility(View.GONE);
            captchaField.setSendChannel(CaptchaEditText.SEND_CHANNEL_EMAIL);
            voiceCaptchaView.setVisibility(View.INVISIBLE);
            captchaField.setVisibility(View.GONE);
            captchaField.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // This screen has no skip action; the title is the only cancel path.
        if (view.getId() == ResourceUtils.getId(getActivity(), "text_retrievePassword_title")) {
            RetrievePasswordCallback callback = getCallback();
            if (callback != null) {
                callback.onRetrievePasswordCancel();
            }
        } else if (view.getId() == ResourceUtils.getId(getActivity(), "button_retrievePassword_confirm")) {
            submitPasswordReset();
        }
    }

    private void submitPasswordReset() {
        // Each null from InputValidator ends the submit before loading is shown; the new password
        // is checked last.
        String account = usePhone ? InputValidator.getPhone(phoneField) : InputValidator.getEmail(emailField);
        if (account == null) return;
        String code = InputValidator.getCaptcha(captchaField);
        if (code == null) return;
        String password = InputValidator.getPassword(passwordField);
        if (password == null) return;

        showLoading("密码修改中...");
        // resetPassword takes the account string in both modes, so phone and email share one call
        // and the id 260.
        mHttpService.resetPassword(mHttpHandler, 260,
                account, CryptoUtils.encryptString(password), code);
    }

    /**
     * Null before the fragment is attached or when the host lacks the interface.
     */
    private RetrievePasswordCallback getCallback() {
        FragmentActivity activity = getActivity();
        return (activity != null && activity instanceof RetrievePasswordCallback)
                ? (RetrievePasswordCallback) activity : null;
    }

    /**
     * Every failed request gets the same fixed network-error toast.
     */
    @Override
    protected void handleErrorMessage(Message message) {
        GlobalUtils.showToast(mActivity, "网络错误");
    }

    @Override
    protected void handleSuccessMessage(Message message) {
        // Only request id 260 is handled; replies with other ids are ignored.
        HttpManager.QueuedRequest request = (HttpManager.QueuedRequest) message.obj;
        switch (request.requestId) {
            case 260: {
                AccountResponse item = ResponseParser.parseUserInfo((String) request.result);
                // A status of 0 means the reset succeeded; otherwise the server message, or a
                // fixed text if parsing failed, is shown.
                if (item != null && item.status == 0) {
                    LogUtils.e("YYHRetrieveFragment", "retrieve password success...");
                    RetrievePasswordCallback callback = getCallback();
                    if (callback != null) {
                        callback.onRetrievePasswordSuccess();
                    }
                } else {
                    String errorText = item == null ? "修改密码失败" : item.message;
                    GlobalUtils.showToast(mActivity, errorText);
                }
                break;
            }
        }
    }

    /**
     * Returns the account from the field the current mode shows, or null if InputValidator returns
     * null.
     */
    @Override
    public String onGetInputAccountFromCaptcha() {
        if (usePhone) {
            return InputValidator.getPhone(phoneField);
        } else {
            return InputValidator.getEmail(emailField);
        }
    }
}
