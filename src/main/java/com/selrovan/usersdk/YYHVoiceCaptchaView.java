/*
 * Compound widget that inflates a voice captcha row into itself and exposes setters for its prefix
 * label and send text. All three constructors go through init, which looks up the child views by
 * resource name through ResourceUtils, and every setter relies on those lookups. setVoiceCalling
 * switches between the idle state, where the send text is visible, and the calling state, where it
 * is hidden and the prefix shows a sent message.
 */
package com.selrovan.usersdk;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YYHVoiceCaptchaView extends FrameLayout {

	private View rootLayout;
	private TextView prefixText;
	private TextView sendText;

	public YYHVoiceCaptchaView(final Context context) {
		super(context);
		init(context, null);
	}

	public YYHVoiceCaptchaView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public YYHVoiceCaptchaView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		LayoutInflater mInflater = LayoutInflater.from(context);
		mInflater.inflate(ResourceUtils.getLayoutId(context, "yyh_widget_voice_captcha"), this);
		rootLayout = findViewById(ResourceUtils.getId(getContext(), "yyh_layout_voiceCaptcha_root"));
		prefixText = (TextView) findViewById(ResourceUtils.getId(getContext(), "yyh_text_voiceCaptcha_prefix"));
		sendText = (TextView) findViewById(ResourceUtils.getId(getContext(), "yyh_text_voiceCaptcha"));
	}

	public void setSendClickListener(View.OnClickListener sendClickListener) {
		sendText.setOnClickListener(sendClickListener);
	}

	/**
	 * Hides the whole inflated row, not only the send text; GONE also releases its layout space.
	 */
	public void setShowContent(boolean showContent) {
		rootLayout.setVisibility(showContent ? View.VISIBLE : View.GONE);
	}

	/**
	 * A disabled send text ignores clicks and, given a ColorStateList through setSendTextColor,
	 * can show its disabled colour.
	 */
	public void setAllowSend(boolean allowSend) {
		sendText.setEnabled(allowSend);
	}

	public void setPrefixTextColor(int color) {
		prefixText.setTextColor(color);
	}

	public void setSendTextColor(ColorStateList color) {
		sendText.setTextColor(color);
	}

	public void setVoiceCalling(boolean voiceCalling) {
		if (voiceCalling) {
			sendText.setVisibility(View.GONE);
			prefixText.setText(ResourceUtils.getStringId(getContext(), "yyh_toast_voice_captcha_send_success"));
		} else {
			sendText.setVisibility(View.VISIBLE);
			prefixText.setText(ResourceUtils.getStringId(getContext(), "yyh_text_voice_captcha_prefix"));
		}
	}

}
