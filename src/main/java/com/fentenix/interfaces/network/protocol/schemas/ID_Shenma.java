/*
 * Enumerates ID SDK bundles as bundle-name and entry-class pairs.
 */
package com.fentenix.interfaces.network.protocol.schemas;

public enum ID_Shenma {
	FENTENIX("com.fentenix.openid.channel.ipay",
			"com.fentenix.openid.channel.ipay.IpayOpenidApi"), LENOVO(
					"", "");

	/**
	 * These integer IDs equal the ordinals of FENTENIX and LENOVO, so they match only while the
	 * constants keep their declaration order.
	 */
	public static final int FENTENIX_SDK_ID = 0;
	public static final int LENOVO_SDK_ID = 1;

	private String sdkName;
	private String sdkEntry;

	private ID_Shenma(String sdkName, String sdkEntry) {
		this.sdkName = sdkName;
		this.sdkEntry = sdkEntry;
	}

	public final String getidSDKName() {
		return this.sdkName;
	}

	public final String getidSDKEntry() {
		return this.sdkEntry;
	}
}
