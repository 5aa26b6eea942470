/*
 * Singleton caching the server's view schema and exposing its pay type prompts, SMS code,
 * registration text and flags.
 */
package com.fentenix.interfaces.bean;

import com.fentenix.interfaces.network.protocol.schemas.View_Schema;

import java.util.Map;

/**
 * 服务器下发的界面配置缓存；未收到配置时各项为0或null
 */
public class ViewInfoCache {
	private static ViewInfoCache instance;
	private View_Schema viewSchema;

	public static synchronized ViewInfoCache getInstance() {
		if (instance == null) {
			instance = new ViewInfoCache();
		}
		return instance;
	}

	/**
	 * Code that already holds the old instance keeps its schema; only later getInstance calls get
	 * a fresh, empty instance.
	 */
	public static synchronized void destroy() {
		instance = null;
	}

	/**
	 * null不覆盖已有配置
	 */
	public void notifyInitOrUpdate(View_Schema viewSchema) {
		if (viewSchema != null) {
			this.viewSchema = viewSchema;
		}
	}

	/**
	 * 各支付方式的提示语，key为PayType的字符串
	 */
	public Map getAllShows() {
		return viewSchema == null ? null : viewSchema.getPayTypeShowes();
	}

	public String getSmsCode() {
		return viewSchema == null ? null : viewSchema.getSmsCode();
	}

	public String getRegInfo() {
		return viewSchema == null ? null : viewSchema.getRegInfo();
	}

	public int getRegLeadFlag() {
		return viewSchema == null ? 0 : viewSchema.getLeadRegFlag();
	}

	public int getPayHubLeadFlag() {
		return viewSchema == null ? 0 : viewSchema.getPayView();
	}
}
