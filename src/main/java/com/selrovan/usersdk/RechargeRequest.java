/*
 * Holds the activity, account and recharge callback of one recharge call together, so they can
 * travel as one package-private object.
 */
package com.selrovan.usersdk;

import android.app.Activity;

import com.fentenix.interfaces.authentactor.AccountBean;
import com.fentenix.interfaces.callback.IPayRechargeCallback;

class RechargeRequest {
	Activity activity;
	AccountBean account;
	IPayRechargeCallback callback;

	RechargeRequest(Activity activity, AccountBean account, IPayRechargeCallback callback) {
		this.activity = activity;
		this.account = account;
		this.callback = callback;
	}
}
