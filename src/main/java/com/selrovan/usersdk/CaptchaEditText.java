/*
 * Combines a captcha input, a send button and an optional voice captcha view. A send click asks
 * the Callback for the target account, maps usage to a server captcha type, disables both send
 * controls and calls UserApi.sendCaptcha. The reply comes back through a weakly held handler: what
 * 1 goes to handleSuccessMessage, 0 to handleErrorMessage, and both re-enable the controls and
 * clear the requesting flag. An accepted request starts a 60-second countdown whose listener
 * callbacks keep voice sending disabled and reveal the voice view when it ends. setCallback must
 * precede any send click, since requestCaptcha reads the callback unchecked.
 */
package com.selrovan.usersdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * 验证码输入框。此控件是一组集合，包括两行(或1行，根据当前逻辑决定)，第一行包含验证码输入框和发送按钮，第二行包含语音验证码视图。子View在xml中定义。
 *
 */
public class CaptchaEditText extends FrameLayout implements CaptchaCountdownTimer.StateListener {

	public static final int SEND_CHANNEL_PHONE = 1;
	public static final int SEND_CHANNEL_EMAIL = 2;

	public static final int USAGE_REGISTER = 2;
	public static final int USAGE_FAST_LOGIN = 1;
	public static final int USAGE_FIND_PASSWORD = 3;
	//绑定手机号 获取短信
	public static final int USAGE_BIND_PHONE = 4;
	//解绑手机号 获取短信
	public static final int USAGE_UNBIND_PHONE = 5;

	private EditText input;
	private TextView sendButton;
	private YYHVoiceCaptchaView voiceCaptchaView;

	private CaptchaCountdownTimer countdownTimer;

	/**
	 * sendChannel only selects which success toast text appears; usage selects the server captcha
	 * type.
	 */
	private int sendChannel = SEND_CHANNEL_PHONE;
	private int usage = USAGE_REGISTER;

	private Callback callback;

	// 在倒计时中隐藏语音获取项，否则保留其位置，直接设为不可用
	private boolean hideVoiceWhileCounting;
	// 语音验证功能是否已使用
	private boolean voiceSent;

	/**
	 * True from the send call until a reply with request id 264 or 265 arrives; meanwhile further
	 * clicks are ignored. A reply whose what is neither 0 nor 1 only shows a toast and leaves it
	 * set.
	 */
	private boolean requesting;

	public CaptchaEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public CaptchaEditText(Context context) {
		super(context);
		initView(context, null);
	}

	private void initView(Context context, AttributeSet attrs) {
		inflateViews(context);

		// The first tick shows 60 in the format, then counts down once per second.
		countdownTimer = new CaptchaCountdownTimer(60, sendButton, "获取验证码", "再次发送%1$ds");
		countdownTimer.setStateListener(this);
	}

	private void inflateViews(Context context) {
		LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "yyh_widget_captcha_edit"), this, true);
		input = (EditText) findViewById(ResourceUtils.getId(context, "captcha"));
		sendButton = (TextView) findViewById(ResourceUtils.getId(context, "get_captcha"));

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestCaptcha(false);
			}
		});

        onViewsReady();
	}

	/**
	 * 导入语音部分
	 */
	public void setVoiceCaptchaView(YYHVoiceCaptchaView voiceCaptchaInclude, boolean hideWhileCounting) {
		// The voice view starts with its content hidden, and gone when hideWhileCounting is true;
		// onCountdownEnd reveals both. Its send click goes through requestCaptcha with voice true.
		voiceCaptchaView = voiceCaptchaInclude;
		hideVoiceWhileCounting = hideWhileCounting;
		if (voiceCaptchaInclude != null) {
			voiceCaptchaInclude.setShowContent(false);
			if (hideWhileCounting) {
				voiceCaptchaInclude.setVisibility(View.GONE);
			}
			voiceCaptchaInclude.setSendClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					requestCaptcha(true);
				}
			});
		}
	}

	public void setVoiceCaptchaView(YYHVoiceCaptchaView voiceCaptchaInclude) {
		setVoiceCaptchaView(voiceCaptchaInclude, false);
	}

	public void setSendChannel(int sendChannel) {
		this.sendChannel = sendChannel;
	}

	public void setUsage(int usage) {
		this.usage = usage;
	}

	@Override
	protected void onDetachedFromWindow() {
		// cancel also runs onFinish, so the listener callbacks fire during detach and the button
		// text resets.
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}

		super.onDetachedFromWindow();
	}

	public void setCallback(Callback cb) {
		callback = cb;
	}

	public void setText(CharSequence text) {
		input.setText(text);
	}

	public Editable getText() {
		return input == null ? null : input.getText();
	}

	public void setText(int resId) {
		input.setText(resId);
	}

	public void editRequestFocus() {
		input.requestFocus();
	}

	/**
	 * 对子类view进一步定义(预留钩子，暂时没使用)
	 */
    private void onViewsReady() {}

	private void requestCaptcha(boolean voice) {
		if (requesting) {
			return;
		}

		// An empty target returns before any control is disabled, so the user can simply tap
		// again.
		String target = callback.onGetInputAccountFromCaptcha();
		if (TextUtils.isEmpty(target)) {
			return;
		}

		// 服务端的验证码类型
		int type;
		// Usage maps to server type: register 0, fast login 9, find password 1, bind phone 2,
		// unbind phone 5; any other usage returns with nothing sent or disabled.
		if (usage == USAGE_REGISTER) {
			type = 0;
		} else if (usage == USAGE_FAST_LOGIN) {
			type = 9;
		} else if (usage == USAGE_FIND_PASSWORD) {
			type = 1;
		} else if (usage == USAGE_BIND_PHONE) {
			type = 2;
		} else if (usage == USAGE_UNBIND_PHONE) {
			type = 5;
		} else {
			return;
		}

		// Both controls are disabled and requesting is set before the call, so a second tap on
		// either cannot start a parallel request.
		sendButton.setEnabled(false);
		if (voiceCaptchaView != null) {
			voiceCaptchaView.setAllowSend(false);
		}
		requesting = true;
		// 264: 语音验证码, 265: 短信验证码
		UserApi.getInstance(getContext()).sendCaptcha(
			new CaptchaMessageHandler(this),
			voice ? 264 : 265,
			type,
			target,
			voice
		);
	}

	/* ------------ implementation (start)------------ */

	@Override
	public void onCountdownRunning(int seconds) {
		// The calling state is shown only when the last accepted request was a voice one.
		if (voiceCaptchaView != null) {
			voiceCaptchaView.setAllowSend(false);
			if (voiceSent) {
				voiceCaptchaView.setVoiceCalling(true);
			}
		}
	}

	@Override
	public void onCountdownEnd() {
		if (voiceCaptchaView != null) {
			voiceCaptchaView.setAllowSend(true);
			if (voiceSent) {
				voiceCaptchaView.setVoiceCalling(false);
			}

			voiceCaptchaView.setShowContent(true);
			if (hideVoiceWhileCounting) {
				voiceCaptchaView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Only request ids 264 and 265 are handled; the controls come back with a network error toast
	 * and no countdown starts.
	 */
	protected void handleErrorMessage(Message msg) {
		HttpManager.QueuedRequest request = (HttpManager.QueuedRequest) msg.obj;
		switch (request.requestId) {
			case 264:
			case 265: {
				requesting = false;
				LogUtils.e("CaptchaEditText", "handleErrorMessage...");
				GlobalUtils.showToast(getContext(), "网络错误");
				sendButton.setEnabled(true);
				if (voiceCaptchaView != null) {
					voiceCaptchaView.setAllowSend(true);
				}
			}
			break;
			default:
				break;
		}
	}

	protected void handleSuccessMessage(Message msg) {
		HttpManager.QueuedRequest request = (HttpManager.QueuedRequest) msg.obj;
		switch (request.requestId) {
			case 264:
			case 265:{
				requesting = false;
				// Re-enabled here so a failed request can be retried; on success
				// countdownTimer.start disables it again at once.
				sendButton.setEnabled(true);
				if (voiceCaptchaView != null) {
					voiceCaptchaView.setAllowSend(true);
				}

				// 264 is the voice request id, so the success path and the fallback failure text
				// follow the request actually sent.
				boolean voice = (request.requestId == 264);
				AccountResponse accountItem = ResponseParser
					.parseUserInfo((String) request.result);
				// A status of 0 means the server accepted the request; otherwise accountItem.message
				// holds the error text shown to the user.
				if (accountItem != null && accountItem.status == 0) {
					LogUtils.e("CaptchaEditText", voice ? "voice" : "text" + " captcha is send...");
					if (voice) {
						GlobalUtils.showToast(
							getContext(),
							ResourceUtils.getStringId(getContext(), "yyh_toast_voice_captcha_send_success"));
					} else {
						GlobalUtils.showToast(
							getContext(),
							sendChannel == SEND_CHANNEL_PHONE ? "验证码已发送至手机" : "验证码已发送至邮箱");
					}
					// Set before start, because start calls onCountdownRunning synchronously and
					// that first call must already see it.
					voiceSent = voice;
					countdownTimer.start();
				} else {
					// With a parsed response the server message is shown; with none, a fixed text
					// chosen by voice.
					GlobalUtils.showToast(getContext(),
						accountItem == null ? (voice ? "获取语音验证码失败" : "获取验证码失败") : accountItem.message);
				}
			}
			break;
			default:
				break;
		}
	}

	public static interface Callback {
		String onGetInputAccountFromCaptcha();
	}

	/**
	 * Built without a Looper argument, so it uses the looper of the thread that creates it;
	 * replies arriving after the view is collected are dropped.
	 */
	private static class CaptchaMessageHandler extends Handler {
		WeakReference<CaptchaEditText> textRef;

		CaptchaMessageHandler(CaptchaEditText text) {
			textRef = new WeakReference<>(text);
		}

		@Override
		public void handleMessage(Message msg) {
			CaptchaEditText editText = textRef.get();
			if (editText != null) {
				switch (msg.what) {
					case 1:
						editText.handleSuccessMessage(msg);
						break;
					case 0:
						editText.handleErrorMessage(msg);
						break;
					default:
						GlobalUtils.showToast(editText.getContext(), "网络错误");
						break;
				}
			}
		}
	}
	/* ------------ implementation (end)------------ */
}
