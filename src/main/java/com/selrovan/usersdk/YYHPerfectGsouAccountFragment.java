/*
 * Binds a phone number or an email address to the current user. The radio group sets the shared
 * usePhone flag through switchAccountMode, which shows the matching field and sets the captcha
 * field's send channel. The confirm button validates the input and sends a bind request tagged
 * 260. usePhone decides which field is read and which HTTP call is made, and it is read again when
 * the reply arrives, so the log text and the failure text follow the mode at that moment. On a
 * status-0 reply the current user's properties are reset and the host activity is told of success,
 * while title and skip both report cancel. The host activity must implement
 * PerfectGsouAccountCallback or onCreate throws.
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

public class YYHPerfectGsouAccountFragment extends YYHFragment implements View.OnClickListener,
        CaptchaEditText.Callback {
    /**
     * Implemented by the host activity; getCallback finds it by casting getActivity() each time,
     * so the fragment keeps no reference of its own.
     */
    interface PerfectGsouAccountCallback {
        void onPerfectGsouAccountSuccess();
        void onPerfectGsouAccountCancel();
    }

    private EditText phoneField;
    private EditText emailField;
    private CaptchaEditText captchaField;
    private YYHVoiceCaptchaView voiceCaptchaView;
    /**
     * True for phone mode, false for email; it starts in phone mode and onViewCreated applies it
     * to the views through switchAccountMode.
     */
    private boolean usePhone = true;

    /**
     * Stores the orientation under the key "arg_param" in the arguments bundle; nothing in this
     * class reads it back.
     */
    public static YYHPerfectGsouAccountFragment newInstance(int orientation) {
        YYHPerfectGsouAccountFragment fragment = new YYHPerfectGsouAccountFragment();
        Bundle args = new Bundle();
        args.putInt("arg_param", orientation);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only checks that the host implements the callback and throws if
        // not, so a wrong host fails at creation rather than silently later.
        checkCallback();
    }

    /**
     * getCallback returns null both when there is no activity and when the activity lacks the
     * interface, so either case throws here.
     */
    private void checkCallback() {
        PerfectGsouAccountCallback callback = getCallback();
        if (callback == null) {
            throw new RuntimeException("Activity must be implements RetrievePasswordCallback");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "yyh_fragment_perfect_gsou_account"),
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        phoneField = (EditText) view.findViewById(ResourceUtils.getId(getActivity(), "edit_perfectGsouAccount_phone"));
        emailField = (EditText) view.findViewById(ResourceUtils.getId(getActivity(), "edit_perfectGsouAccount_email"));
        captchaField = (CaptchaEditText) view.findViewById(ResourceUtils.getId(getActivity(), "edit_perfectGsouAccount_captcha"));
        voiceCaptchaView = (YYHVoiceCaptchaView) view.findViewById(ResourceUtils.getId(getActivity(), "yyh_edit_perfectGsouAccount_voiceCaptcha"));
        RadioGroup radioGroup = (RadioGroup) view.findViewById(ResourceUtils.getId(getActivity(), "radioGroup_perfectGsouAccount_way"));

        view.findViewById(ResourceUtils.getId(getActivity(), "text_perfectGsouAccount_title")).setOnClickListener(this);
        view.findViewById(ResourceUtils.getId(getActivity(), "button_perfectGsouAccount_confirm")).setOnClickListener(this);
        view.findViewById(ResourceUtils.getId(getActivity(), "text_perfectGsouAccount_skip")).setOnClickListener(this);
        // The captcha field calls back into onGetInputAccountFromCaptcha to learn which account
        // the code goes to, and the voice captcha view is attached to it.
        captchaField.setCallback(this);
        captchaField.setUsage(CaptchaEditText.USAGE_BIND_PHONE);
        captchaField.setVoiceCaptchaView(voiceCaptchaView);
        // A checked id other than the two radio buttons leaves the mode unchanged.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == ResourceUtils.getId(getActivity(), "radio_perfectGsouAccount_phone")) {
                    switchAccountMode(true);
                } else if (checkedId == ResourceUtils.getId(getActivity(), "radio_perfectGsouAccount_mail")) {
                    switchAccountMode(false);
                }
            }
        });
        // Applies the initial mode so the field visibility and the send channel match usePhone
        // before any input.
        switchAccountMode(usePhone);
    }

    /**
     * Email mode makes the voice view INVISIBLE rather than GONE, so it keeps its layout space
     * while hidden, whereas the phone and email fields swap with GONE.
     */
    private void switchAccountMode(boolean phone) {
        usePhone = phone;
        if (usePhone) {
            phoneField.setVisibility(View.VISIBLE);
            emailField.setVisibility(View.GONE);
            captchaField.setSendChannel(CaptchaEditText.SEND_CHANNEL_PHONE);
            voiceCaptchaView.setVisibility(View.VISIBLE);
        } else {
            phoneField.setVisibility(View.GONE);
            emailField.setVisibility(View.VISIBLE);
            captchaField.setSendChannel(CaptchaEditText.SEND_CHANNEL_EMAIL);
            voiceCaptchaView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Title and skip both end in onPerfectGsouAccountCancel; nothing else tells them apart here.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceUtils.getId(getActivity(), "text_perfectGsouAccount_title")) {
            PerfectGsouAccountCallback callback = getCallback();
            if (callback != null) callback.onPerfectGsouAccountCancel();
        } else if (view.getId() == ResourceUtils.getId(getActivity(), "button_perfectGsouAccount_confirm")) {
            submitBinding();
        } else if (view.getId() == ResourceUtils.getId(getActivity(), "text_perfectGsouAccount_skip")) {
            PerfectGsouAccountCallback callback = getCallback();
            if (callback != null) callback.onPerfectGsouAccountCancel();
        }
    }

    private void submitBinding() {
        // A null from InputValidator stops the submit before the loading indicator is shown; the
        // account is checked before the captcha.
        String account = usePhone ? InputValidator.getPhone(phoneField) : InputValidator.getEmail(emailField);
        if (account == null) return;
        String code = InputValidator.getCaptcha(captchaField);
        if (code == null) return;

        showLoading("绑定中...");
        // The current user's ticket is sent along with the account and code in the bind request.
        String ticket = AccountManager.getCurrentUser().ticket;
        if (usePhone) {
            // 260 is the request id that handleSuccessMessage switches on to match the reply to
            // this call, and phone and email share it.
            mHttpService.bindPhone(mHttpHandler, 260, ticket, account, code);
        } else {
            mHttpService.bindEmail(mHttpHandler, 260, ticket, account, code);
        }
    }

    /**
     * Returns null before attachment or when the host does not implement the interface, so every
     * caller checks for null.
     */
    private PerfectGsouAccountCallback getCallback() {
        FragmentActivity activity = getActivity();
        return (activity != null && activity instanceof PerfectGsouAccountCallback)
                ? (PerfectGsouAccountCallback) activity : null;
    }

    /**
     * Every failed request gets the same fixed network-error toast, whatever its request id.
     */
    @Override
    protected void handleErrorMessage(Message message) {
        GlobalUtils.showToast(mActivity, "网络错误");
    }

    @Override
    protected void handleSuccessMessage(Message message) {
        // message.obj is the queued request carrying the id that was passed to the HTTP call; ids
        // other than 260 fall through the switch and are ignored.
        HttpManager.QueuedRequest request = (HttpManager.QueuedRequest) message.obj;
        switch (request.requestId) {
            case 260: {
                AccountResponse item = ResponseParser.parseUserInfo((String) request.result);
                // A status of 0 means success; otherwise the server's message in item.message is
                // shown, or a fixed text when the reply cannot be parsed.
                if (item != null && item.status == 0) {
                    LogUtils.e("YYHRetrieveFragment", "bind "
                            + (usePhone ? "phone" : "email")
                            + " success...");
                    Account account = AccountManager.getCurrentUser();
                    if (account != null) {
                        // The cached user's properties are reset after a successful bind, before
                        // the host is told.
                        account.resetProperty();
                    }
                    PerfectGsouAccountCallback callback = getCallback();
                    if (callback != null) {
                        callback.onPerfectGsouAccountSuccess();
                    }
                } else {
                    String errorText;
                    if (item != null) {
                        errorText = item.message;
                    } else {
                        errorText = usePhone ? "绑定手机号失败" : "绑定邮箱失败";
                    }
                    GlobalUtils.showToast(mActivity, errorText);
                }
                break;
            }
        }
    }

    /**
     * Answers the captcha field with the account for the current mode, or null when InputValidator
     * returns null for it.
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
