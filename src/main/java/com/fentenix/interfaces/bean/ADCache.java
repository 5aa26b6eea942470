/*
 * Singleton holding the latest ad schema for the cashier; the ad image address is read from it, or
 * null when no schema has been set.
 */
package com.fentenix.interfaces.bean;

import com.fentenix.interfaces.network.protocol.schemas.AD_Schema;

/**
 * 收银台广告缓存
 */
public class ADCache {
	private static ADCache instance;
	private AD_Schema adSchema;

	public static synchronized ADCache getInstance() {
		if (instance == null) {
			instance = new ADCache();
		}
		return instance;
	}

	public void notifyInitOrUpdate(AD_Schema adSchema) {
		this.adSchema = adSchema;
	}

	/**
	 * 广告图片地址，没有广告时为null
	 */
	public String getADUri() {
		return adSchema == null ? null : adSchema.ad_img_url;
	}
}
