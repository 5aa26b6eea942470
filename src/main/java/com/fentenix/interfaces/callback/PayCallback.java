/*
 * Lets a payment channel report back to the cashier: a payment's progress, success, failure or
 * cancellation by transaction id, an unfinished earlier order, order-id changes and the end of an
 * order request, several calls carrying the View_Schema to display.
 */
package com.fentenix.interfaces.callback;

import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.interfaces.network.protocol.schemas.View_Schema;

/**
 * 支付渠道向收银台报告下单与支付进度
 */
public interface PayCallback {

	public void onPaying(String transId, View_Schema viewSchema);

	public void onPaySuccess(String transId, View_Schema viewSchema);

	public void onPayFail(String transId, int errCode, String errMsg, View_Schema viewSchema);

	public void onPayCancel(int errCode);

	/**
	 * 上一笔订单未完成时调用
	 */
	public void onQueryPrev(String transId, Paytype_Schema payChl, int stat, String errMsg);

	/**
	 * 更新ignoreLast并刷新收银台
	 */
	public void update(int ignoreLast);

	/**
	 * 下单失败；obj[0]为应答的PayInfo，obj[1]为View_Schema
	 */
	public void onOrderFail(String transId, int errCode, String errMsg, Object... obj);

	public void updateOrderID(String curOrderID);

	/**
	 * 下单请求已结束
	 */
	public void OnorderSuccess();
}
