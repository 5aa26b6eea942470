/*
 * Handles each query response for its QueryPayResult owner. A success code, or any code outside
 * the retry set, closes the progress dialog and stops polling before the callback is told. Network
 * failures and the still-processing code schedule a resend after retryIntervalMs while retryCount
 * lasts, then show a continue/cancel dialog backed by ContinueQueryListener and
 * CancelQueryListener. The listener shares retryCount, stopped and handler with its owner, so both
 * sides see the same retry state.
 */
package com.fentenix.interfaces.task;

import android.text.TextUtils;

import com.fentenix.http.HttpCallback;
import com.fentenix.interfaces.callback.QueryPayResultCallback;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.payhubCode.QueryRetCode;
import com.fentenix.interfaces.network.protocol.response.ErrorRsp;
import com.fentenix.interfaces.network.protocol.response.QueryRsp;
import com.fentenix.ui.resource.ResourceLookup;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.ui.widget.ProgressDialog;
import com.fentenix.utils.LogUtils2;

import org.json.JSONObject;

class QueryResultListener implements HttpCallback {
	
	final String message;
	final QueryPayResultCallback callback;
	final Integer payTypeValue;
	final boolean isCharge;
	final QueryPayResult result;

	QueryResultListener(QueryPayResult owner, String message, QueryPayResultCallback callback, Integer payType, boolean charge) {
		result = owner;
		this.message = message;
		this.callback = callback;
		payTypeValue = payType;
		isCharge = charge;
		progressDialog = new ProgressDialog(result.activity, message);
	}

	public void onPreExecute() {
		LogUtils2.verbose("onPreExecute");
	}

	public void onPostExeute(JSONObject jsonObject) {
		LogUtils2.verbose("onPostExeute");
		QueryRsp response = (QueryRsp) Response.decodeJson(
				QueryRsp.class,
				jsonObject);
		// If decoding yields null, retCode keeps the no-response value, which the retry branch
		// tests for.
		int retCode = QueryRetCode.RETCODE_NETWORK_EXCEPTION_NO_RESP;
		if (response != null)
			retCode = response.getmHeader().RetCode;
		LogUtils2.debug((new StringBuilder()).append("pay response.getRetCode() = ").append(retCode).toString());
		if (retCode == QueryRetCode.SUCCESS)
		{
			dismissPD();
			if (callback != null)
				callback.onQueryPayResultSuccess(response);
		} else
		if (retCode == QueryRetCode.RETCODE_UNNCONNECT || retCode == QueryRetCode.RETCODE_NETWORK_EXCEPTION || retCode == QueryRetCode.RETCODE_NETWORK_EXCEPTION_NO_RESP || retCode == QueryRetCode.PAY_DEALING)
		{
			showRetryDialog();
		} else
		{
			dismissPD();
			String errMsg = response.getmHeader().ErrMsg;
			// Falls back to a string resource when the server sends no message.
			if (TextUtils.isEmpty(errMsg))
				errMsg = ResourceLookup.getString(result.activity, "ipay_network_unconnent");
			// Three codes carry an extra argument: an empty string for this one, and the decoded
			// response for the next two.
			if (retCode == QueryRetCode.BINDCARD_EXPIRE_REPAY)
			{
				if (callback != null)
					callback.onQueryPayResultFail(retCode, errMsg, "");
			} else
			if (retCode == QueryRetCode.INSUFFICIENT_CARDBALANCE__PREPAID_VIRTUALACCOUNT)
			{
				if (callback != null)
					callback.onQueryPayResultFail(retCode, errMsg, response);
			} else
			if (retCode == QueryRetCode.Code_NoPay)
			{
				if (callback != null)
					callback.onQueryPayResultFail(retCode, errMsg, response);
			} else
			if (callback != null)
				callback.onQueryPayResultFail(retCode, errMsg);
		}
	}

	public void onError(JSONObject jsonObject) {
		(new ErrorRsp()).bodyReadFrom(jsonObject);
		// The parsed error body is not kept. With a callback present, a transport error takes the
		// same retry path as a network failure; with none, nothing happens.
		if (callback != null)
			showRetryDialog();
	}

	public void dismissPD() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		// Setting stopped and removing pending message 2 cancels queued resends. A message already
		// being handled still reaches sendRequest, which checks stopped.
		result.stopped = true;
		if (result.handler != null)
			result.handler.removeMessages(2);
	}

	// Retries after a delay while attempts remain, then asks the user whether to keep querying.
	private void showRetryDialog() {
		// With the defaults, failures drop retryCount from 3 to 2, 1 and 0, so the fourth failed
		// response opens the dialog after four requests and three 5000 ms waits.
		if (result.retryCount > 0)
		{
			result.retryCount--;
			if (result.handler != null)
				result.handler.sendEmptyMessageDelayed(2, result.retryIntervalMs);
		} else
		{
			// Polling is not stopped here, so the continue button can still restart it.
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			CommonDialog.Builder builder = new CommonDialog.Builder(
					result.activity);
			builder.setTitle(ResourceLookup.getString(result.activity, "ipay_common_dialog_title"))
			.setCancelable(false).setPositiveButton("继续查询", new ContinueQueryListener(this))
			.setNegativeButton("取消查询", new CancelQueryListener(this));
			if (!isCharge)
				builder.setMessage("未查到支付结果，是否继续查询");
			else
				builder.setMessage("未查到充值结果，是否继续查询");
			builder.show();
		}
	}

	private ProgressDialog progressDialog;

	
}
