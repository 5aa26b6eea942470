/*
 * Holds a version number and an ordered list of key/value attributes, and converts between that
 * form and a flat JSON object. parse fills it from JSON, taking the "version" key as the number
 * and every other key as a text attribute. getCommentString writes it back as JSON, while
 * getShowString and toString give one line per attribute for display.
 */
package com.selrovan.usersdk;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MCPComment {
	
	public String name;
	public int version;
	public String password;
	public List<Attr> attrList;

	public static class Attr {
		public String key;
		public String value;

		public Attr(String key, String value) {
			this.key = key;
			this.value = value;
		}
	}
	
	public MCPComment() {
		
	}
	
	/**
	 * Rejects null or empty keys and values; duplicate keys are allowed and kept in insertion
	 * order.
	 */
	public void addAttr(Attr attr) {
		if (attr.key == null || "".equals(attr.key)) {
			throw new IllegalArgumentException("attr key is null or empty");
		}
		
		if (attr.value == null || "".equals(attr.value)) {
			throw new IllegalArgumentException("attr value is null or empty");
		}
		
		if (attrList == null) {
			attrList = new LinkedList<Attr>();
		}
		
		attrList.add(attr);
	}
	
	/**
	 * Returns null when there are no attributes, even if version is set. With version 2 and one
	 * attribute channel=abc the output is {"version":2,"channel":"abc"}.
	 */
	public String getCommentString() {
		if (attrList == null || attrList.size() <= 0) {
			return null;
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		
		sb.append("\"").append("version").append("\"");
		sb.append(":").append(version);
		
		for (Attr attr : attrList) {
			// The length is always above 1 once version has been written, so every attribute gets
			// a leading comma.
			if (sb.length() > 1) {
				sb.append(",");
			}
			
			sb.append("\"")
					.append(attr.key)
					.append("\"");
			sb.append(":");
			sb.append("\"")
					.append(attr.value)
					.append("\"");
		}
		sb.append("}");
		
		return sb.toString();
	}
	
	public String getShowString() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("version").append("=").append(version);
		
		if (attrList != null && attrList.size() > 0) {
			for (Attr attr : attrList) {
				if (sb.length() > 0) {
					sb.append("\n");
				}
				sb.append(attr.key).append("=").append(attr.value);
			}
		}
		
		return sb.toString();
	}
	
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		sb.append(name).append(" ").append(version).append(" ").append(password);
		
		if (attrList != null && attrList.size() > 0) {
			for (Attr attr : attrList) {
				if (sb.length() > 0) {
					sb.append("\n");
				}
				sb.append(attr.key).append("=").append(attr.value);
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Keys match case-insensitively, and with duplicate keys the first one added wins.
	 */
	public String get(String key) {
		if (key == null) {
			return null;
		}
		
		if (attrList == null || attrList.size() == 0) {
			return null;
		} else {
			for (Attr attr : attrList) {
				if (key.equalsIgnoreCase(attr.key)) {
					return attr.value;
				}
			}
			return null;
		}
	}
	
	/**
	 * Returns null for an empty object such as "{}". A version value that is not an integer throws
	 * NumberFormatException, and values of other kinds are stored as their text form.
	 */
	public static MCPComment parse(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		if (jsonObject.length() <= 0) {
			return null;
		}
		
		MCPComment mcpComment = new MCPComment();
		
		Iterator<?> iterator = jsonObject.keys();
		
		String key = null;
		String value = null;
		while (iterator.hasNext()) {
			key = (String) iterator.next();
			value = jsonObject.getString(key);
			
			if ("version".equals(key)) {
				mcpComment.version = Integer.valueOf(value);
			} else {
				if (mcpComment.attrList == null) {
					mcpComment.attrList = new LinkedList<Attr>();
				}
				
				mcpComment.attrList.add(new Attr(key, jsonObject.getString(key)));
			}
		}
		
		return mcpComment;
	}

}
