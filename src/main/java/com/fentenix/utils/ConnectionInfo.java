/*
 * Wraps the type name of the active network in a Details object; DeviceSettings.getConnection
 * builds it from NetworkInfo.getTypeName.
 */
package com.fentenix.utils;

/**
 * 当前网络连接
 */
public class ConnectionInfo {

	private final Details details;

	public ConnectionInfo(String typeName) {
		this.details = new Details(typeName);
	}

	public Details getDetails() {
		return details;
	}

	public static class Details {
		private final String name;

		Details(String name) {
			this.name = name;
		}

		/**
		 * 网络类型名，如 "WIFI"、"MOBILE"
		 */
		public String getName() {
			return name;
		}
	}

}
