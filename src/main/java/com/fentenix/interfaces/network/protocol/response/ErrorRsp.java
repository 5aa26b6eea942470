/*
 * Reply for error messages, whose only content is the top-level header fields; its body step reads
 * them into the header again.
 */
package com.fentenix.interfaces.network.protocol.response;

import com.fentenix.interfaces.network.framwork.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 错误报文：RetCode和ErrMsg在顶层，读入头部
 */
public class ErrorRsp extends Response {

	@Override
	public void bodyReadFrom(JSONObject json) {
		if (json == null)
			return;
		try {
			header.readFrom(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
