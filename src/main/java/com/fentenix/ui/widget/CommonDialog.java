/*
 * Builds and shows the SDK's prompt dialog, styled by the ipay_common_dialog style. The Builder
 * only stores values. show() creates a fresh dialog, inflates ipay_ui_common_dialog, fills the
 * title and message, and binds the positive, neutral and negative buttons through bindButton
 * before calling Dialog.show. Each call to show makes a new dialog, so one Builder can show the
 * same prompt more than once.
 */
package com.fentenix.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fentenix.ui.resource.ResourceLookup;

/**
 * The cashier's prompt: a title, a message and up to three buttons. A button is shown only when
 * it has been given a text; its listener runs with this dialog and the dialog then closes.
 */
public class CommonDialog extends Dialog {

	/**
	 * The style is looked up by name; if the name is missing, the id passed on is 0.
	 */
	public CommonDialog(Context context) {
		super(context, ResourceLookup.getStyleId(context, "ipay_common_dialog"));
	}

	public static class Builder {
		private final Context context;
		private String title;
		private String message;
		/**
		 * With false, the message is aligned to the start and centred vertically; with true, it is
		 * fully centred.
		 */
		private boolean messageCenter;
		/**
		 * The default is true, so the back key can cancel the dialog unless setCancelable(false)
		 * is called.
		 */
		private boolean cancelable = true;
		private String positiveText;
		private String negativeText;
		private String neutralText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;
		private DialogInterface.OnClickListener neutralListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessageCenter(boolean center) {
			this.messageCenter = center;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		/**
		 * A null text hides this button even when a listener is given, while an empty string still
		 * shows an empty button.
		 */
		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public Builder setNeutralButton(String text, DialogInterface.OnClickListener listener) {
			neutralText = text;
			neutralListener = listener;
			return this;
		}

		public CommonDialog show() {
			CommonDialog dialog = new CommonDialog(context);
			dialog.setContentView(ResourceLookup.getLayoutId(context, "ipay_ui_common_dialog"));
			dialog.setCancelable(cancelable);
			TextView titleView = (TextView) dialog.findViewById(ResourceLookup.getId(context, "tv_dialog_title"));
			// The title is hidden when null or empty, unlike the buttons, which are hidden only
			// for a null text.
			if (TextUtils.isEmpty(title)) {
				titleView.setVisibility(View.GONE);
			} else {
				titleView.setText(title);
			}
			TextView messageView = (TextView) dialog.findViewById(ResourceLookup.getId(context, "tv_dialog_message"));
			messageView.setText(message);
			messageView.setGravity(messageCenter ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL);
			bindButton(dialog, "btn_dialog_positive", positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			bindButton(dialog, "btn_dialog_neutral", neutralText, neutralListener, DialogInterface.BUTTON_NEUTRAL);
			bindButton(dialog, "btn_dialog_negative", negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			// Shown only after every view is filled, so the dialog never appears half set up.
			dialog.show();
			return dialog;
		}

		private void bindButton(final CommonDialog dialog, String idName, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			Button button = (Button) dialog.findViewById(ResourceLookup.getId(context, idName));
			// Only null hides the button, matching the rule noted on setPositiveButton.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A null listener is allowed; the button then only closes the dialog.
					if (listener != null) {
						listener.onClick(dialog, which);
					}
					// dismiss runs after the listener, so the listener sees the dialog still open
					// but cannot keep it open.
					dialog.dismiss();
				}
			});
		}
	}
}
