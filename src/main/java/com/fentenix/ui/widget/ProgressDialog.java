package com.fentenix.ui.widget;

import android.content.Context;

/**
 * A loading spinner with the given message that shows itself at once, for work that starts as it
 * is made, such as a result query.
 */
public class ProgressDialog extends IPayLoadingDialog {

	public ProgressDialog(Context context, String message) {
		super(context);
		setMessage(message);
		// It shows from the constructor, so the context must already be able to show a window.
		show();
	}
}
