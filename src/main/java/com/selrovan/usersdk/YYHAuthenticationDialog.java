/*
 * Shows a non-cancelable real-name verification dialog for the current account. If the account is
 * already verified, the dialog is a read-only view with the phone and ID masked; otherwise it is a
 * form. On submit the inputs are validated, then a captcha check (request 1101) runs first when no
 * phone is bound, and its success triggers the real-name submission (request 1102); with a bound
 * phone, 1102 is sent directly. Replies arrive through a weakly held handler that routes what 0 to
 * a network-error toast and what 1 to result handling. After a successful 1102 or a tap on close,
 * any pay or recharge request set earlier is started, with pay checked first.
 */
package com.selrovan.usersdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v4.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;

/**
 * 实名认证对话框
 */
public class YYHAuthenticationDialog extends Dialog {
    private EditText phoneInput;
    private CaptchaEditText captchaInput;
    private EditText nameInput;
    private EditText idCardInput;
    /**
     * Fixed at construction from whether account.phone is empty. It decides whether the phone and
     * captcha fields are hidden and whether the captcha check is skipped on submit.
     */
    private final boolean hasBoundPhone;
    /**
     * Read during field initialisation, before the constructor body runs. The constructor
     * dereferences it at once, so a null current user throws NullPointerException.
     */
    private Account account = AccountManager.getCurrentUser();
    /**
     * Set through the chainable setters after construction. It only takes effect if it is set
     * before the user closes the dialog or the 1102 success arrives.
     */
    private PayRequest payRequest;
    private RechargeRequest rechargeRequest;

    /**
     * Width is 88% of the screen width. Height stays -1 (MATCH_PARENT) unless the requested
     * orientation is one of the four landscape values, in which case it is 88% of the screen
     * height. Example: on a 1080-pixel-wide portrait screen, width is (int)(1080 * 0.88) = 950 and
     * height is -1. The requested orientation is checked, not the current one, so an activity with
     * unspecified orientation always gets MATCH_PARENT height.
     */
    public static ViewGroup.LayoutParams createDialogContentLayoutParams(Activity context){
        int width = (int)(context.getResources().getDisplayMetrics().widthPixels * 0.88f);
        int height = -1;
        if(context.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || context.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                || context.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || context.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE){
            height = (int)(context.getResources().getDisplayMetrics().heightPixels * 0.88f);
        }
        return new ViewGroup.LayoutParams(width, height);
    }

    YYHAuthenticationDialog(Activity context) {
        // The dialog style is looked up by name at runtime, not through a compiled R constant.
        super(context, ResourceUtils.getStyleId(context, "YYHAlertDialog"));
        hasBoundPhone = !TextUtils.isEmpty(account.phone);

        View v = createContentView();
        addContentView(v, createDialogContentLayoutParams(context));
        // Neither the back key nor an outside tap can dismiss the dialog. That leaves the close
        // button as the only exit without success, and the close button is where a pending pay or
        // recharge is resumed.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    YYHAuthenticationDialog setPayRequest(PayRequest request){
        payRequest = request;
        return this;
    }

    YYHAuthenticationDialog setRechargeRequest(RechargeRequest request){
        rechargeRequest = request;
        return this;
    }

    /**
     * All views are bound through ids resolved by name. The captcha view is configured to send by
     * phone for the bind-phone use.
     */
    private View createContentView() {
        View content = LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutId(getContext(), "yyh_widget_dialog_authentication"), null);
        ImageView closeBtn = (ImageView)content.findViewById(ResourceUtils.getId(getContext(), "yyh_image_authenticationDialog_close"));

        Button submitBtn = (Button)content.findViewById(ResourceUtils.getId(getContext(), "yyh_button_authenticationDialog_submit"));
        phoneInput = (EditText)content.findViewById(ResourceUtils.getId(getContext(), "yyh_edit_authenticationDialog_phone"));
        captchaInput = (CaptchaEditText)content.findViewById(ResourceUtils.getId(getContext(), "yyh_edit_authenticationDialog_captcha"));
        nameInput = (EditText)content.findViewById(ResourceUtils.getId(getContext(), "yyh_edit_authenticationDialog_name"));
        idCardInput = (EditText)content.findViewById(ResourceUtils.getId(getContext(), "yyh_edit_authenticationDialog_idcard"));
        YYHVoiceCaptchaView voiceCaptchaView = (YYHVoiceCaptchaView) content.findViewById(ResourceUtils.getId(getContext(), "yyh_edit_authenticationDialog_voiceCaptcha"));
        TextView tips = (TextView)content.findViewById(ResourceUtils.getId(getContext(), "yyh_text_authenticationDialog_tips"));
        captchaInput.setSendChannel(CaptchaEditText.SEND_CHANNEL_PHONE);
        captchaInput.setUsage(CaptchaEditText.USAGE_BIND_PHONE);
        captchaInput.setVoiceCaptchaView(voiceCaptchaView, true);
        // The callback reads the phone from the input field each time the captcha view asks for
        // the target account, so the number typed at that moment is used.
        captchaInput.setCallback(new CaptchaEditText.Callback() {
            @Override
            public String onGetInputAccountFromCaptcha() {
                return InputValidator.getPhone(phoneInput);
            }
        });

        // For a verified account every field is filled and locked. Submit and tips become
        // INVISIBLE, which keeps their layout space, and submit gets no click listener.
        if(account.isRealNameAuthentication()) {
            phoneInput.setText(maskText(account.phone, 3, 4));
            phoneInput.setEnabled(false);
            phoneInput.setFocusable(false);
            captchaInput.setVisibility(View.GONE);
            voiceCaptchaView.setVisibility(View.GONE);

            nameInput.setText(account.name);
            nameInput.setEnabled(false);
            nameInput.setFocusable(false);
            idCardInput.setText(maskText(account.idcard, 3, 4));
            idCardInput.setEnabled(false);
            idCardInput.setFocusable(false);

            submitBtn.setVisibility(View.INVISIBLE);
            tips.setVisibility(View.INVISIBLE);
        }else {
            // With a bound phone, the captcha fields are hidden because onSubmitClick takes the
            // phone from account.phone instead of the field.
            if (hasBoundPhone) {
                phoneInput.setText(maskText(account.phone, 3, 4));
                phoneInput.setEnabled(false);
                phoneInput.setFocusable(false);

                captchaInput.setVisibility(View.GONE);
                voiceCaptchaView.setVisibility(View.GONE);
            }

            submitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSubmitClick();
                }
            });
        }
        // Closing without verification still resumes the pending payment; if both requests are
        // set, only the pay request runs.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(payRequest != null){
                    YYHPayUtils.startPayFromRequest(payRequest);
                }else if(rechargeRequest != null){
                    YYHPayUtils.startRechargeFromRequest(rechargeRequest);
                }
                dismiss();
            }
        });

        return content;
    }

    /**
     * Keeps the first headLength and last tailLength characters and puts one '*' for each
     * character between them. Example: "12345678901" (11 chars) with 3 and 4 gives cnt = 11 - 4 -
     * 3 = 4 and the result "123****8901". The text comes back unchanged if it is null or empty, if
     * either length is not strictly between 0 and the text length, or if the text is no longer
     * than head plus tail (for example 7 characters with 3 and 4).
     */
    private String maskText(String text, int headLength, int tailLength) {
        String result = text;
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        if (headLength > 0 && headLength < text.length()) {
            if (tailLength > 0 && tailLength < text.length()) {
                if (text.length() <= headLength + tailLength)
                    return text;
                StringBuilder sb = new StringBuilder(text.substring(0, headLength));
                int cnt = text.length() - tailLength - headLength;
                for (int i = 0; i < cnt; ++i) {
                    sb.append("*");
                }
                sb.append(text.substring(text.length() - tailLength));
                result = sb.toString();
            }
        }

        return result;
    }

    /**
     * Checks run in a fixed order: phone and captcha (only when unbound), then name, then ID card.
     * Any null result stops the submit before the loading indicator appears. When bound,
     * account.phone is used because the field holds the masked text.
     */
    private void onSubmitClick() {
        String phone = hasBoundPhone ? account.phone : InputValidator.getPhone(phoneInput);
        if (!hasBoundPhone && (phone == null || InputValidator.getCaptcha(captchaInput) == null)) return;
        String name = InputValidator.getRealName(nameInput);
        if (name == null) return;
        String idCard = InputValidator.getIdCard(idCardInput);
        if (idCard == null) return;

        GlobalUtils.showLoading("提交中...", getContext());
        if(!hasBoundPhone) {
            // The unbound path only verifies the captcha here. The submission happens later in
            // submitAuthentication, once the 1101 reply reports success.
            verifyCaptcha();
        }else{
            requestRealNameAuth(phone, name, idCard);
        }
    }

    private void verifyCaptcha(){
        String phone = InputValidator.getPhone(phoneInput);
        String captcha = InputValidator.getCaptcha(captchaInput);

        // Request id 1101 tags the reply; handleAuthResult switches on it to chain into the
        // real-name submission.
        UserApi.getInstance(getContext()).verifyCaptcha(new AuthHandler(this), 1101, phone, 2, captcha);
    }

    /**
     * Runs after a successful 1101 reply. It re-reads the fields at that moment rather than
     * reusing the values checked in onSubmitClick.
     */
    private void submitAuthentication(){
        requestRealNameAuth(InputValidator.getPhone(phoneInput), InputValidator.getRealName(nameInput), InputValidator.getIdCard(idCardInput));
    }

    private void requestRealNameAuth(String phone, String name, String idCard){
        // Tagged 1102 and sent with the account ticket. A bound phone arrives here unmasked from
        // account.phone.
        UserApi.getInstance(getContext()).submitRealName(new AuthHandler(this), 1102, account.ticket, phone, name, idCard);
    }

    /**
     * The message is not inspected. The dialog stays open, so the user can submit again.
     */
    private void handleNetworkError(Message msg){
        GlobalUtils.dismissLoading();
        GlobalUtils.showToast(getContext(), "网络错误");
    }

    /**
     * msg.obj must be an HttpManager.QueuedRequest whose result is the response string. A status
     * of 0 means success; a null parse falls back to the fixed toast text.
     */
    private void handleAuthResult(Message msg) {
        GlobalUtils.dismissLoading();

        HttpManager.QueuedRequest request = (HttpManager.QueuedRequest) msg.obj;
        switch (request.requestId) {
            case 1101:{
                AccountResponse response = ResponseParser.parseUserInfo((String) request.result);
                if (response != null && response.status == 0) {
                    submitAuthentication();
                } else {
                    GlobalUtils.showToast(getContext(), response == null ? "验证码不正确" : response.message);
                }
            }break;
            case 1102: {
                AccountResponse response = ResponseParser.parseUserInfo((String) request.result);
                if (response != null && response.status == 0) {
                    if(!hasBoundPhone) {
                        // The in-memory account is updated only after server success. An already
                        // bound phone is kept as it was.
                        account.phone = InputValidator.getPhone(phoneInput);
                    }
                    account.name = InputValidator.getRealName(nameInput);
                    account.idcard = InputValidator.getIdCard(idCardInput);
                    GlobalUtils.showToast(getContext(), "实名认证成功");

                    // Sent through LocalBroadcastManager, so only receivers in this process see
                    // the success action.
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("ACTION_AUTHENTICATION_SUCCESS"));

                    if(payRequest != null){
                        YYHPayUtils.startPayFromRequest(payRequest);
                    }else if(rechargeRequest != null){
                        YYHPayUtils.startRechargeFromRequest(rechargeRequest);
                    }

                    dismiss();
                } else {
                    GlobalUtils.showToast(getContext(), response == null ? "验证码不正确" : response.message);
                }
            }
        }
    }

    /**
     * Holds the dialog weakly so a pending request does not keep it alive; a reply for a collected
     * dialog is dropped. It is built with the no-argument Handler constructor, so it binds to the
     * looper of the thread that calls the submit methods.
     */
    private static class AuthHandler extends Handler {
        WeakReference<YYHAuthenticationDialog> dialogRef;

        AuthHandler(YYHAuthenticationDialog dialog) {
            dialogRef = new WeakReference<YYHAuthenticationDialog>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            YYHAuthenticationDialog dialog = dialogRef.get();
            if (dialog != null) {
                switch (msg.what) {
                    case 0:
                        dialog.handleNetworkError(msg);
                        break;
                    case 1:
                        dialog.handleAuthResult(msg);
                        break;
                    default:
                        GlobalUtils.showToast(dialog.getContext(), "网络错误");
                }
            }
        }
    }
}
