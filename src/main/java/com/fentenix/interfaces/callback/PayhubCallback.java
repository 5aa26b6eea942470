/*
 * Reports the stages of a pay or query task: before paying, before querying, and the query's
 * decoded reply or its failure code.
 */
package com.fentenix.interfaces.callback;

import com.fentenix.interfaces.network.protocol.response.QueryRsp;

/**
 * 支付与查询任务的进度回调
 */
public interface PayhubCallback {

	public void onPrePay();

	public void onPreQueryPayResult();

	public void onQueryPayResultSuccess(QueryRsp rsp);

	public void onQueryPayResultFail(int retCode, String errMsg, Object... paramObjs);
}
