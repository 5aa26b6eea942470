package com.fentenix.ui.widget;

import android.content.Context;

/**
 * The spinner shown while a pay request is under way. It cannot be cancelled by the user, since
 * only the request's answer may close it.
 */
public class IPayLoadingDialog extends android.app.ProgressDialog {

	public IPayLoadingDialog(Context context) {
		super(context);
		// The spinner shows no percentage.
		setIndeterminate(true);
		setCancelable(false);
	}
}
