package com.fentenix.interfaces;

import android.app.Activity;

import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.callback.PayCallback;

/**
 * 支付渠道插件，由HubFactory按PayChannelSheme中的类名加载
 */
public interface PayChannelInterface {

	/**
	 * The outcome is reported through the callback, not returned.
	 */
	public void startPay(OrderBean orderBean, PayCallback callback, Activity activity);
}
