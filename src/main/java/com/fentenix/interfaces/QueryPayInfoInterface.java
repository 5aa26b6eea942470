package com.fentenix.interfaces;

import android.app.Activity;

import com.fentenix.interfaces.bean.PayInfoBean;
import com.fentenix.interfaces.callback.QueryPayResultCallback;

/**
 * 渠道支付结果的查询方式
 */
public interface QueryPayInfoInterface {

	/**
	 * isCharge marks a top-up rather than a purchase. The result comes back through the callback.
	 */
	public void onQueryPayResult(Activity activity, boolean isCharge, PayInfoBean payInfo,
			QueryPayResultCallback callback);
}
