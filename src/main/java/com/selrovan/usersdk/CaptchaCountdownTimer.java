/*
 * Drives a send button's countdown on the main looper. start shows the formatted remaining
 * seconds, disables the button and schedules the next tick one second later through a handler that
 * holds the timer weakly. When the count reaches zero, or cancel is called, onFinish restores the
 * default text, re-enables the button and tells the StateListener.
 */
package com.selrovan.usersdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * 发送倒计时
 */
public class CaptchaCountdownTimer {
	private int totalSeconds = 60;

	private TextView button;

	private String defaultText;
	private String countdownFormat;

	private int remainingSeconds = 0;

	private CountdownHandler timerHandler;
	private StateListener stateListener;

	public CaptchaCountdownTimer(int totalSeconds,
								 TextView button,
								 String defaultText,
								 String countdownFormat) {
		this.totalSeconds = totalSeconds;
		this.button = button;
		this.defaultText = defaultText;
		this.countdownFormat = countdownFormat;
		timerHandler = new CountdownHandler(this);
	}

	public void setStateListener(StateListener listener) {
		stateListener = listener;
	}

	/**
	 * Pending ticks are removed first so a restart mid-count does not run two chains. With
	 * totalSeconds 3 the button shows 3, 2, 1 a second apart, and the next tick sees 0 and
	 * finishes.
	 */
	public void start() {
		timerHandler.cancelTick();
		remainingSeconds = totalSeconds;
		tick();
	}

	public void cancel() {
		timerHandler.cancelTick();
		onFinish();
	}

	private void tick() {
		if (remainingSeconds > 0) {
			// countdownFormat receives the remaining seconds as its single int argument.
			button.setText(String.format(countdownFormat, remainingSeconds));
			button.setEnabled(false);

			if (stateListener != null) {
				stateListener.onCountdownRunning(remainingSeconds);
			}

			remainingSeconds--;
			timerHandler.scheduleTick();
		} else {
			onFinish();
		}
	}

	private void onFinish() {
		button.setText(defaultText);
		button.setEnabled(true);

		if (stateListener != null) {
			stateListener.onCountdownEnd();
		}
	}

	/**
	 * Holding the timer weakly lets it be collected while a delayed tick is queued; such a tick is
	 * then dropped.
	 */
	private static class CountdownHandler extends Handler {
		private static final int MSG_TICK = 1002;
		private WeakReference<CaptchaCountdownTimer> timerRef;

		private CountdownHandler(CaptchaCountdownTimer timer) {
			super(Looper.getMainLooper());
			timerRef = new WeakReference<>(timer);
		}

		@Override
		public void handleMessage(Message msg) {
			CaptchaCountdownTimer timer = timerRef.get();
			if (timer != null) {
				switch (msg.what) {
					case MSG_TICK:
						timer.tick();
					break;
				}
			}
		}

		private void cancelTick() {
			removeMessages(MSG_TICK);
		}

		private void scheduleTick() {
			sendEmptyMessageDelayed(MSG_TICK, 1000);
		}
	}

	/**
	 * 倒计时状态监听器
	 */
	public interface StateListener {
		/**
		 * 倒计时中回调
		 */
		void onCountdownRunning(int seconds);

		/**
		 * 倒计时结束回调
		 */
		void onCountdownEnd();
	}
}
