/*
 * Bundles the activity, payment parameters, account and result callback of one payment call into a
 * single package-private holder, so they can be passed around together.
 */
package com.selrovan.usersdk;

import android.app.Activity;

import com.fentenix.interfaces.authentactor.AccountBean;
import com.telmevia.sdk.PayParams;
import com.telmevia.sdk.PayResultCallback;

class PayRequest {
	Activity activity;
	PayParams params;
	AccountBean account;
	PayResultCallback resultCallback;

	PayRequest(Activity activity, PayParams params, AccountBean account, PayResultCallback resultCallback) {
		this.activity = activity;
		this.params = params;
		this.account = account;
		this.resultCallback = resultCallback;
	}
}
