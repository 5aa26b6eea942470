/*
 * A form view that inflates one layout holding every phone, captcha and password field, then shows
 * only the fields a use type needs. Callers call setUseType first, then checkInputContents, then
 * read values through the getters, which pass each field to InputValidator. A null from a getter
 * counts as invalid input. The view is also the captcha field's callback and hands it the phone
 * number to send a code to.
 */
package com.selrovan.usersdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

@SuppressLint("HandlerLeak")
public class WidgetYYHFormView extends LinearLayout implements CaptchaEditText.Callback {
	
	/** 绑定手机 **/
	public static final int USE_TYPE_BINDING_PHONE = 3;
	/** 重新绑定手机 **/
	public static final int USE_TYPE_REBINDING_PHONE = 4;
	/** 修改密码 **/
	public static final int USE_TYPE_CHANGE_PWD = 5;
	/** 验证绑定手机 **/
	public static final int USE_TYPE_VERIFY_PHONE = 7;
	/** 重设密码 **/
	public static final int USE_TYPE_SET_PASSWORD = 8;

	/**
	 * The code-only constructor always inflates. The XML constructor returns early in the layout
	 * editor, which leaves every field null, so setUseType cannot run there.
	 */
	public WidgetYYHFormView(Context context) {
		super(context);
		
		initViews(context);
	}
	
	@SuppressLint("NewApi") 
	public WidgetYYHFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (isInEditMode()) {
			return;
		}
		
		initViews(context);
	}
	
	private void initViews(Context context) {
		// The layout and every view id are looked up by name through ResourceUtils.
		LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "yyh_widget_form"), this);
		
		phoneInput = (EditText) findViewById(ResourceUtils.getId(context,
				"edit_form_phone"));
		oldPhoneInput = (EditText) findViewById(ResourceUtils.getId(context,
				"edit_form_oldPhone"));
		newPhoneInput = (EditText) findViewById(ResourceUtils.getId(context,
				"edit_form_newPhone"));

		captchaInput = (CaptchaEditText) findViewById(ResourceUtils.getId(
				context, "edit_form_captcha"));
		passwordInput = (EditText) findViewById(ResourceUtils.getId(context,
				"edit_form_password"));
		oldPasswordInput = (EditText) findViewById(ResourceUtils.getId(context,
				"edit_form_oldPassword"));
		newPasswordInput = (EditText) findViewById(ResourceUtils.getId(context,
				"edit_form_newPassword"));
		
		voiceCaptcha = (YYHVoiceCaptchaView) findViewById(ResourceUtils.getId(context,
				"edit_form_voiceCaptcha"));

		// Uses the phone channel and the voice captcha view, and registers this view so the
		// captcha field can ask onGetInputAccountFromCaptcha for the number.
		captchaInput.setSendChannel(CaptchaEditText.SEND_CHANNEL_PHONE);
		captchaInput.setVoiceCaptchaView(voiceCaptcha);
		captchaInput.setCallback(this);
	}
	
	@SuppressLint("NewApi") 
	public void setUseType(final int useType) {
		this.useType = useType;
		
		if (this.useType == USE_TYPE_BINDING_PHONE) {
			phoneInput.setVisibility(View.VISIBLE);
			oldPhoneInput.setVisibility(View.GONE);
			newPhoneInput.setVisibility(View.GONE);
			captchaInput.setVisibility(View.VISIBLE);
			passwordInput.setVisibility(View.GONE);
			oldPasswordInput.setVisibility(View.GONE);
			newPasswordInput.setVisibility(View.GONE);
			voiceCaptcha.setVisibility(View.VISIBLE);
			captchaInput.setUsage(CaptchaEditText.USAGE_BIND_PHONE);
		} else if (this.useType == USE_TYPE_REBINDING_PHONE) {
			phoneInput.setVisibility(View.GONE);
			oldPhoneInput.setVisibility(View.GONE);
			newPhoneInput.setVisibility(View.VISIBLE);
			captchaInput.setVisibility(View.VISIBLE);
			passwordInput.setVisibility(View.GONE);
			oldPasswordInput.setVisibility(View.GONE);
			newPasswordInput.setVisibility(View.GONE);
			voiceCaptcha.setVisibility(View.VISIBLE);
			captchaInput.setUsage(CaptchaEditText.USAGE_BIND_PHONE);
		} else if (this.useType == USE_TYPE_CHANGE_PWD) {
			phoneInput.setVisibility(View.GONE);
			oldPhoneInput.setVisibility(View.GONE);
			newPhoneInput.setVisibility(View.GONE);
			captchaInput.setVisibility(View.GONE);
			passwordInput.setVisibility(View.GONE);
			oldPasswordInput.setVisibility(View.VISIBLE);
			newPasswordInput.setVisibility(View.VISIBLE);
			voiceCaptcha.setVisibility(View.GONE);
		} else if (this.useType == USE_TYPE_VERIFY_PHONE) {
			phoneInput.setVisibility(View.GONE);
			oldPhoneInput.setVisibility(View.VISIBLE);
			newPhoneInput.setVisibility(View.GONE);
			captchaInput.setVisibility(View.VISIBLE);
			passwordInput.setVisibility(View.GONE);
			oldPasswordInput.setVisibility(View.GONE);
			newPasswordInput.setVisibility(View.GONE);
			voiceCaptcha.setVisibility(View.VISIBLE);
			captchaInput.setUsage(CaptchaEditText.USAGE_UNBIND_PHONE);
		} else if (this.useType == USE_TYPE_SET_PASSWORD) {
			phoneInput.setVisibility(View.GONE);
			oldPhoneInput.setVisibility(View.GONE);
			newPhoneInput.setVisibility(View.GONE);
			captchaInput.setVisibility(View.GONE);
			passwordInput.setVisibility(View.VISIBLE);
			oldPasswordInput.setVisibility(View.GONE);
			newPasswordInput.setVisibility(View.GONE);
			voiceCaptcha.setVisibility(View.GONE);
		}
		
		// Every field is cleared, hidden ones included, so no input carries over when the mode
		// changes.
		phoneInput.setText("");
		oldPhoneInput.setText("");
		newPhoneInput.setText("");

		captchaInput.setText("");

		passwordInput.setText("");
		oldPasswordInput.setText("");
		newPasswordInput.setText("");
	}
	
	public String getPhone() {
		return InputValidator.getPhone(phoneInput);
	}
	
	public String getOldPhone() {
		return InputValidator.getOldPhone(oldPhoneInput);
	}
	
	public String getNewPhone() {
		return InputValidator.getNewPhone(newPhoneInput);
	}

	public String getCaptcha() {
		return InputValidator.getCaptcha(captchaInput);
	}
	
	public String getOldPassword() {
		return InputValidator.getOldPassword(oldPasswordInput);
	}
	
	public String getNewPassword() {
		return InputValidator.getNewPassword(newPasswordInput);
	}
	
	public String getPassword() {
		return InputValidator.getPassword(passwordInput);
	}
	
	/**
	 * Each validator returns false at the first getter that yields null and true only when all its
	 * fields pass.
	 */
	private boolean validatePasswordChange() {
		if (getOldPassword() == null) {
			return false;
		}
		
		if (getNewPassword() == null) {
			return false;
		}
		
		return true;
	}
	
	private boolean validatePhoneCaptcha() {
		if (getPhone() == null) {
			return false;
		}
		
		if (getCaptcha() == null) {
			return false;
		}
		
		return true;
	}
	
	private boolean validateOldPhoneCaptcha() {
		if (getOldPhone() == null) {
			return false;
		}
		
		if (getCaptcha() == null) {
			return false;
		}
		
		return true;
	}
	
	private boolean validateNewPhoneCaptcha() {
		if (getNewPhone() == null) {
			return false;
		}
		
		if (getCaptcha() == null) {
			return false;
		}
		
		return true;
	}
	
	private boolean validatePasswordOnly() {
		if (getPassword() == null) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Verify checks the old phone and captcha, rebinding checks the new phone and captcha, and
	 * binding checks the phone and captcha. Change-password checks the old and new passwords, and
	 * set-password checks only the password. useType 0 or any other value returns false.
	 */
	public boolean checkInputContents() {
		boolean inputCurrentIsValid = false;
		if (useType == USE_TYPE_VERIFY_PHONE) {
			inputCurrentIsValid = validateOldPhoneCaptcha();
		} else if (useType == USE_TYPE_REBINDING_PHONE) {
			inputCurrentIsValid = validateNewPhoneCaptcha();
		} else if (useType == USE_TYPE_BINDING_PHONE) {
			inputCurrentIsValid = validatePhoneCaptcha();
		} else if (useType == USE_TYPE_CHANGE_PWD) {
			inputCurrentIsValid = validatePasswordChange();
		} else if (useType == USE_TYPE_SET_PASSWORD) {
			inputCurrentIsValid = validatePasswordOnly();
		}
		return inputCurrentIsValid;
	}
	
	@Override
	public String onGetInputAccountFromCaptcha() {
		if (useType == USE_TYPE_BINDING_PHONE) {
			return getPhone();
		} else if (useType == USE_TYPE_REBINDING_PHONE) {
			return getNewPhone();
		} else if (useType == USE_TYPE_VERIFY_PHONE) {
			return getOldPhone();
		}
		return null;
	}
	
	/**
	 * Stays 0 until setUseType is called, and 0 matches none of the USE_TYPE constants.
	 */
	private int useType = 0;
	
	private EditText phoneInput;
	private EditText oldPhoneInput;
	private EditText newPhoneInput;

	private CaptchaEditText captchaInput;
	
	private EditText passwordInput;
	private EditText oldPasswordInput;
	private EditText newPasswordInput;
	
	private YYHVoiceCaptchaView voiceCaptcha;

}
