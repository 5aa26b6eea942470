/*
 * Base for protocol schemas that read and write themselves as JSON, with static helpers that
 * reflectively build one schema or an array of schemas.
 */
package com.fentenix.interfaces.network.framwork;

import java.io.Serializable;
import java.lang.reflect.Array;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every protocol schema: reads itself from, and writes itself to, a JSON object.
 */
public abstract class ABSIO implements Serializable {

	public abstract void readFrom(JSONObject json) throws JSONException;

	public abstract JSONObject writeTo(JSONObject json) throws JSONException;

	/**
	 * 解析单个schema，失败返回null
	 */
	public static ABSIO decodeSchema(Class cls, JSONObject json) {
		if (json == null) {
			return null;
		}
		try {
			// Needs an accessible no-arg constructor; any failure here or in readFrom is printed
			// and becomes null.
			ABSIO schema = (ABSIO) cls.newInstance();
			schema.readFrom(json);
			return schema;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 解析json中key对应的schema数组，返回数组的元素类型为cls；key不是数组时返回null
	 */
	public static ABSIO[] decodeSchemaArray(Class cls, String key, JSONObject json) {
		if (json == null) {
			return null;
		}
		JSONArray array = json.optJSONArray(key);
		if (array == null) {
			return null;
		}
		// The runtime type is cls[], so callers can cast to, say, Paytype_Schema[]; an entry that
		// is not an object gives a null slot, e.g. [{...}, 5] yields length 2 with index 1 null.
		ABSIO[] result = (ABSIO[]) Array.newInstance(cls, array.length());
		for (int i = 0; i < array.length(); i++) {
			result[i] = decodeSchema(cls, array.optJSONObject(i));
		}
		return result;
	}
}
