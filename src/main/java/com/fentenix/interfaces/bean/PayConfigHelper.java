/*
 * Singleton that stores server parameters by name along with the latest client config, and derives
 * the config version, help page address and top-up amounts from them. getChargeList tries the per
 * pay type parameter first and falls back to the config's list.
 */
package com.fentenix.interfaces.bean;

import android.text.TextUtils;

import com.fentenix.interfaces.network.protocol.schemas.ClientCfg_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Param_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.utils.LogUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务器下发的参数(ParamList)与客户端配置(ClientCfg)
 */
public class PayConfigHelper {
	/**
	 * 参数名前缀，后接PayType：该支付方式的充值面额
	 */
	public static final String PARAM_CHARGE_LIST = "ChargeList_";

	private static PayConfigHelper instance;
	/**
	 * Maps parameter names to values; a later put with the same name overwrites, and this class
	 * never removes entries.
	 */
	private Map params = new HashMap();
	private ClientCfg_Schema clientCfg;

	public static synchronized PayConfigHelper getInstance() {
		if (instance == null) {
			instance = new PayConfigHelper();
		}
		return instance;
	}

	public void put(Param_Schema[] paramList) {
		for (int i = 0; i < paramList.length; i++) {
			// Null entries and entries without a name are skipped; paramList itself must not be
			// null.
			if (paramList[i] != null && paramList[i].ParamName != null) {
				params.put(paramList[i].ParamName, paramList[i].ParamValue);
			}
		}
	}

	public void updateClientCfg(ClientCfg_Schema cfg) {
		clientCfg = cfg;
	}

	public ClientCfg_Schema getClientCfg() {
		return clientCfg;
	}

	/**
	 * 当前配置的版本，随请求上送；没有配置时为"0"
	 */
	public String getCfgVersion() {
		return clientCfg == null ? "0" : String.valueOf(clientCfg.cfgVersion);
	}

	/**
	 * 客服页面地址
	 */
	public String getHelpUrl() {
		return clientCfg == null ? null : clientCfg.serviceUrl;
	}

	/**
	 * 充值面额(元)：优先取参数ChargeList_{PayType}，否则取客户端配置Rech，均为逗号分隔
	 */
	public List getChargeList(Paytype_Schema payType) {
		String amounts = null;
		if (payType != null) {
			// The key is the prefix plus the pay type number, so PayType 3 looks up
			// "ChargeList_3".
			amounts = (String) params.get(PARAM_CHARGE_LIST + payType.PayType);
		}
		if (TextUtils.isEmpty(amounts) && clientCfg != null) {
			amounts = clientCfg.rech;
		}
		List list = new ArrayList();
		if (TextUtils.isEmpty(amounts)) {
			return list;
		}
		String[] items = amounts.split(",");
		for (int i = 0; i < items.length; i++) {
			try {
				// Each piece is trimmed and parsed, so "10, 20,x" yields [10, 20] and logs "x" as
				// an error.
				list.add(Integer.valueOf(items[i].trim()));
			} catch (NumberFormatException e) {
				LogUtils2.error("充值面额配置错误:" + items[i]);
			}
		}
		return list;
	}
}
