package com.fentenix.http;

import org.json.JSONObject;

/**
 * 支付服务器请求的回调，onPostExeute和onError在主线程执行
 */
public interface HttpCallback {

	/**
	 * 请求发出前调用
	 */
	public void onPreExecute();

	/**
	 * 收到并解密应答后调用，json为应答报文
	 */
	public void onPostExeute(JSONObject json);

	/**
	 * 无法连接服务器或应答无法解析时调用，json含RetCode和ErrMsg
	 */
	public void onError(JSONObject json);

	/**
	 * 关闭等待框
	 */
	public void dismissPD();
}
