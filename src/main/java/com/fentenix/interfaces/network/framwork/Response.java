package com.fentenix.interfaces.network.framwork;

import org.json.JSONObject;

/**
 * Base of every reply: the header fields sit at the top level of the reply, the rest under "Body".
 */
public abstract class Response {

	protected ABSHeader header = new ABSHeader();

	public abstract void bodyReadFrom(JSONObject json);

	/**
	 * 解析应答，json为空或解析失败返回null
	 */
	public static Response decodeJson(Class cls, JSONObject json) {
		if (json == null) {
			return null;
		}
		try {
			Response response = (Response) cls.newInstance();
			// The header is read before the body so bodyReadFrom can use it, as OrderMsgResponse
			// does; cls needs a public no-arg constructor.
			response.header.readFrom(json);
			response.bodyReadFrom(json);
			return response;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public ABSHeader getmHeader() {
		return header;
	}
}
