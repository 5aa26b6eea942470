/*
 * Places an order with the payment server. An anonymous Request builds the body from an OrderBean,
 * HttpReqTask sends it, and both the success and error callbacks turn the answer into an
 * OrderMsgResponse for the caller's Callback. A reply that cannot be decoded becomes a response
 * carrying the no-response network code, so whichever callback fires, the caller receives a
 * non-null response.
 */
package com.fentenix.interfaces;

import android.app.Activity;
import android.text.TextUtils;

import com.fentenix.http.HttpCallback;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.network.HttpReqTask;
import com.fentenix.interfaces.network.framwork.ABSHeader;
import com.fentenix.interfaces.network.framwork.Command;
import com.fentenix.interfaces.network.framwork.Request;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.payhubCode.OrderRetCode;
import com.fentenix.interfaces.network.protocol.response.ErrorRsp;
import com.fentenix.interfaces.network.protocol.response.OrderMsgResponse;
import com.fentenix.utils.LogUtils2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向支付服务器下单，结果以OrderMsgResponse交给回调(主线程)；出错时回调仍收到带RetCode的应答
 */
public class OnOrder {

	public void onOrder(Activity activity, final OrderBean order, final AbstractAsyncTask.Callback callback) {
		LogUtils2.debug("下单:" + order.toString());
		Request req = new Request() {
			@Override
			protected JSONObject buildBody(JSONObject obj) throws JSONException {
				JSONObject body = new JSONObject();
				// TransID, FeeID and PayInfo are left out of the body when empty, while PayType,
				// Price and IgnoreLast are always sent.
				if (!TextUtils.isEmpty(order.getTransID())) {
					body.put("TransID", order.getTransID());
				}
				if (!TextUtils.isEmpty(order.getFeeID())) {
					body.put("FeeID", order.getFeeID());
				}
				// The order must have a pay channel set, because its PayType is read without a
				// null check.
				body.put("PayType", order.getPayChannel().PayType);
				// Price is the order's original price in fen, sent as an int.
				body.put("Price", order.getOriginalPrice().intValue());
				body.put("IgnoreLast", order.getIgnoreLast());
				if (!TextUtils.isEmpty(order.getPayInfo())) {
					body.put("PayInfo", order.getPayInfo());
				}
				// The command id and body are added to the object the Request passes in; bodyKey
				// is provided by Request.
				obj.put(ABSHeader.Cmd_ID, Command.OrderReq);
				obj.put(bodyKey, body);
				return obj;
			}
		};
		HttpReqTask.getInstance().order(req, new HttpCallback() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExeute(JSONObject json) {
				OrderMsgResponse resp = (OrderMsgResponse) Response.decodeJson(OrderMsgResponse.class, json);
				if (resp == null) {
					resp = new OrderMsgResponse();
					resp.setRetCode(OrderRetCode.RETCODE_NETWORK_EXCEPTION_NO_RESP);
				}
				callback.onCallback(resp);
			}

			@Override
			public void onError(JSONObject json) {
				ErrorRsp error = new ErrorRsp();
				error.bodyReadFrom(json);
				OrderMsgResponse resp = new OrderMsgResponse();
				// Copies RetCode and ErrMsg from the error JSON's header into an order response,
				// so the caller handles a failure like any other reply.
				resp.setRetCode(error.getmHeader().RetCode);
				resp.ErrorMsg = error.getmHeader().ErrMsg;
				callback.onCallback(resp);
			}

			@Override
			public void dismissPD() {
			}
		});
	}
}
