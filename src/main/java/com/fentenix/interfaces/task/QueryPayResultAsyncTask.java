/*
 * Task that starts a payment-result query. Before running it fires onPreQueryPayResult, and its
 * background step returns null at once. onPostExecute then hands the query to the supplied
 * QueryPayInfoInterface and relays the success or failure from that interface to the
 * PayhubCallback.
 */
package com.fentenix.interfaces.task;

import com.fentenix.interfaces.AbstractAsyncTask;
import com.fentenix.interfaces.QueryPayInfoInterface;
import com.fentenix.interfaces.bean.PayInfoBean;
import com.fentenix.interfaces.callback.PayhubCallback;
import com.fentenix.interfaces.callback.QueryPayResultCallback;
import com.fentenix.interfaces.network.protocol.response.QueryRsp;

public class QueryPayResultAsyncTask extends AbstractAsyncTask {
	private final static String TAG = QueryPayResultAsyncTask.class.getSimpleName();
	private final PayhubCallback payCallback;
	private PayInfoBean payInfo;
	private QueryPayInfoInterface queryInterface;
	
	public QueryPayResultAsyncTask(PayhubCallback payCallback, PayInfoBean payInfo, QueryPayInfoInterface queryInterface) {
		this.payCallback = payCallback;
		this.payInfo = payInfo;
		this.queryInterface = queryInterface;
	}
	
	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		if (payCallback != null) {
			payCallback.onPreQueryPayResult();
		}
	}

	/**
	 * payInfo and queryInterface must be non-null here. payCallback may be null, in which case
	 * both outcomes are dropped.
	 */
	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		boolean isCharge = payInfo.isCharge();
		queryInterface.onQueryPayResult(activity, isCharge, payInfo, new QueryPayResultCallback() {
			@Override
			public void onQueryPayResultSuccess(QueryRsp rsp) {
				if(payCallback != null){
					payCallback.onQueryPayResultSuccess(rsp);
				}
			}
			// paramObjs is passed on as the varargs array itself, so the extra objects reach
			// payCallback unchanged.
			@Override
			public void onQueryPayResultFail(int retCode, String errMsg, Object... paramObjs) {
				if(payCallback != null){
					payCallback.onQueryPayResultFail(retCode, errMsg, paramObjs);
				}
			}
		});
	}

	@Override
	protected final void doInBackground(Callback callback) {
		callback.onCallback(null);
	}
}
