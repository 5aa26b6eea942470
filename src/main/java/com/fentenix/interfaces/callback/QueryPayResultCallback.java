/*
 * Receives the outcome of an order query, either the decoded QueryRsp or a failure code and
 * message with optional extra data.
 */
package com.fentenix.interfaces.callback;

import com.fentenix.interfaces.network.protocol.response.QueryRsp;

/**
 * 订单查询结果回调
 */
public interface QueryPayResultCallback {

	public void onQueryPayResultSuccess(QueryRsp qrsp);

	/**
	 * @param paramObjs 部分结果码附带的数据，见QueryResultListener
	 */
	public void onQueryPayResultFail(int retCode, String errMsg, Object... paramObjs);
}
