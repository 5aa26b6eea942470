/*
 * Singleton holding the cashier's state for one session: order details and fee point, pay and
 * top-up types, activities, and the account with its balance and bound cards, plus card config
 * from the client config. Server replies come in through the notify methods, which mostly replace
 * whole lists, and getters read the values back. Prices come from the current fee point or
 * SDKMain's top-up value, scaled by each type's Discount percentage, and pay types are filtered by
 * their fee limits. init clears the data between sessions, while destroy drops the singleton
 * itself.
 */
package com.fentenix.interfaces.bean.cashier;

import android.text.TextUtils;

import com.fentenix.interfaces.bean.PayConfigHelper;
import com.fentenix.interfaces.network.protocol.response.BegSessionPayRsp;
import com.fentenix.interfaces.network.protocol.response.PaySchemaBean;
import com.fentenix.interfaces.network.protocol.schemas.Account_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Activity_Schema;
import com.fentenix.interfaces.network.protocol.schemas.ClientCfg_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Feeinfo_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Order_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Resource_Schema;
import com.fentenix.sdk.main.SDKMain;
import com.fentenix.utils.LogUtils2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * 收银台的数据：订单、计费点、支付/充值方式、账户余额与绑定的银行卡。金额单位均为分
 */
public class Cashier {
	/** 账户资源：应用豆余额，ResrcInfo为分 */
	public static final int RESRC_TYPE_BALANCE = 1;
	/** 账户资源：绑定的银行卡，ResrcInfo为卡信息json */
	public static final int RESRC_TYPE_BANKCARD = 2;

	private static Cashier instance;

	private String transID;
	private String appName;
	private String waresName;
	/**
	 * Lists start empty rather than null, so getters and loops work before any notify call.
	 */
	private List feeinfoList = new ArrayList();
	private Feeinfo_Schema currFeeinfo;
	private List paytypeList = new ArrayList();
	private Paytype_Schema currPaytype;
	private List chargetypeList = new ArrayList();
	private List activityList = new ArrayList();
	private List cardBinds = new ArrayList();
	private Account_Schema account;
	/**
	 * The sum of all balance resources in fen, rebuilt from scratch on each resource update.
	 */
	private int balance;
	private String gameCardConfig;
	private String mobileCardConfig;

	public static synchronized Cashier instance() {
		if (instance == null) {
			instance = new Cashier();
		}
		return instance;
	}

	public static synchronized void destroy() {
		instance = null;
	}

	/**
	 * 清空上一次会话的数据
	 */
	public void init() {
		transID = null;
		appName = null;
		waresName = null;
		feeinfoList = new ArrayList();
		currFeeinfo = null;
		paytypeList = new ArrayList();
		currPaytype = null;
		chargetypeList = new ArrayList();
		activityList = new ArrayList();
		cardBinds = new ArrayList();
		account = null;
		balance = 0;
		gameCardConfig = null;
		mobileCardConfig = null;
	}

	/**
	 * 游戏卡、话费卡的配置取自客户端配置
	 */
	public void initCardConfig() {
		ClientCfg_Schema cfg = PayConfigHelper.getInstance().getClientCfg();
		if (cfg != null) {
			gameCardConfig = cfg.gameCfg;
			mobileCardConfig = cfg.mobiCfg;
		}
	}

	public String getGameCardConfig() {
		// Loads both card configs on first use; while the client config is missing, the value
		// stays null and the load is retried on later calls.
		if (gameCardConfig == null) {
			initCardConfig();
		}
		return gameCardConfig;
	}

	public String getMobileCardConfig() {
		if (mobileCardConfig == null) {
			initCardConfig();
		}
		return mobileCardConfig;
	}

	public void notifyFeeInfo(Order_Schema order) {
		transID = order.TransID;
		appName = order.AppName;
		waresName = order.WaresName;
		feeinfoList = new ArrayList();
		// Holds at most the one fee point from the order, and that same fee point becomes current.
		if (order.Feeinfo != null) {
			feeinfoList.add(order.Feeinfo);
		}
		currFeeinfo = order.Feeinfo;
	}

	public void notifyPayTypeInfo(Order_Schema order) {
		if (order.PaytypeList != null) {
			// Copied into a growable list; a null list keeps the previous pay types.
			paytypeList = new ArrayList(Arrays.asList(order.PaytypeList));
		}
	}

	public void notifyPayTypeSelChanged(Paytype_Schema payType) {
		currPaytype = payType;
	}

	public void nofityChargeTypeInfo(Paytype_Schema[] chargeTypes) {
		// chargeTypes must not be null; notifyAccountChanged checks this before calling.
		chargetypeList = new ArrayList(Arrays.asList(chargeTypes));
	}

	public void notifyActivityInfo(BegSessionPayRsp rsp) {
		notifyActivityInfo(rsp.activities);
	}

	public void notifyActivityInfo(Activity_Schema[] activities) {
		activityList = activities == null ? new ArrayList() : new ArrayList(Arrays.asList(activities));
	}

	/**
	 * 账户变化：资源与充值方式随之更新
	 */
	public void notifyAccountChanged(Account_Schema accountInfo) {
		if (accountInfo == null) {
			return;
		}
		account = accountInfo;
		if (accountInfo.ResrcList != null) {
			notifyAccountChanged(accountInfo.ResrcList);
		}
		if (accountInfo.RechrTypeList != null) {
			nofityChargeTypeInfo(accountInfo.RechrTypeList);
		}
	}

	/**
	 * 账户资源的完整列表：余额和绑定的银行卡
	 */
	public void notifyAccountChanged(Resource_Schema[] resources) {
		if (resources == null) {
			return;
		}
		// Totals are built in locals and assigned at the end, so balance and cards are replaced
		// together; balance entries "300" and " 200" give 500.
		int newBalance = 0;
		List cards = new ArrayList();
		for (int i = 0; i < resources.length; i++) {
			Resource_Schema res = resources[i];
			if (res == null || TextUtils.isEmpty(res.ResrcInfo)) {
				continue;
			}
			try {
				if (res.ResrcType == RESRC_TYPE_BALANCE) {
					newBalance += Integer.parseInt(res.ResrcInfo.trim());
				} else if (res.ResrcType == RESRC_TYPE_BANKCARD) {
					cards.add(new PaySchemaBean(res.ResrcInfo));
				}
			} catch (Exception e) {
				LogUtils2.error("账户资源解析失败:" + res.ResrcInfo);
			}
		}
		balance = newBalance;
		cardBinds = cards;
	}

	/**
	 * 去掉已失效的绑定卡
	 */
	public void notifyAccountChangedCardBind(String[] bindIds) {
		// bindIds must not be null; each listed id removes the card with that bindId.
		List ids = Arrays.asList(bindIds);
		Iterator it = cardBinds.iterator();
		while (it.hasNext()) {
			if (ids.contains(((PaySchemaBean) it.next()).bindId)) {
				it.remove();
			}
		}
	}

	public boolean isBankCardBind() {
		return !cardBinds.isEmpty();
	}

	public void clearBankCardBind() {
		cardBinds.clear();
	}

	public List getCardBindBeans() {
		return cardBinds;
	}

	public PaySchemaBean getCurCardBind(int position) {
		// There is no range check, so position must lie within the card list.
		return (PaySchemaBean) cardBinds.get(position);
	}

	/**
	 * 按折扣计算价格：Discount为百分比，0或100不变，小于100打折，大于100另收手续费
	 */
	private static int discountPrice(int price, Paytype_Schema payType) {
		if (payType == null || payType.Discount <= 0 || payType.Discount == 100) {
			return price;
		}
		// Scales by the percentage, rounding half up: 999 fen at 85 gives 849.15, so 849 is paid;
		// at 105 it gives 1048.95, so 1049 is paid.
		return new BigDecimal(price).multiply(new BigDecimal(payType.Discount))
				.divide(new BigDecimal(100), 0, BigDecimal.ROUND_HALF_UP).intValue();
	}

	/**
	 * 用该支付方式支付当前计费点的实付价格
	 */
	public int getFinalPay(Paytype_Schema payType) {
		// With no current fee point the base price is 0, so the final price is 0 too.
		int price = currFeeinfo == null ? 0 : currFeeinfo.Price;
		return discountPrice(price, payType);
	}

	public int getFinalPay() {
		return getFinalPay(currPaytype);
	}

	/**
	 * 用该充值方式充值当前金额(SDKMain的充值金额，元)的实付价格
	 */
	public int getFinalChargePrice(int payType) {
		// The top-up value is in yuan and becomes fen here: 50 yuan gives 5000 before the type's
		// discount.
		int price = SDKMain.getInstance().getChargeValue() * 100;
		for (int i = 0; i < chargetypeList.size(); i++) {
			Paytype_Schema chargeType = (Paytype_Schema) chargetypeList.get(i);
			if (chargeType.PayType == payType) {
				return discountPrice(price, chargeType);
			}
		}
		// A top-up type not in the list pays the undiscounted price.
		return price;
	}

	/**
	 * 收银台展示的支付方式：实付价格在该方式限额内的；没有账户时不能用余额支付
	 */
	public List getmFilterPaytypeSchema() {
		List result = new ArrayList();
		for (int i = 0; i < paytypeList.size(); i++) {
			Paytype_Schema payType = (Paytype_Schema) paytypeList.get(i);
			if (payType.PayType == Paytype_Schema.PAY_ACCOUNT_ViRTUAL && account == null) {
				continue;
			}
			int finalPay = getFinalPay(payType);
			// A MaxPayFee of 0 or less means no upper limit, but Minpayfee always applies; a type
			// with minimum 100 and maximum 0 keeps a 5000 fen price.
			if (finalPay < payType.Minpayfee || (payType.MaxPayFee > 0 && finalPay > payType.MaxPayFee)) {
				continue;
			}
			result.add(payType);
		}
		return result;
	}

	public List getmPaytypeSchema() {
		return paytypeList;
	}

	public Paytype_Schema getmCurrPaytypeSchema() {
		return currPaytype;
	}

	public List getmChargetypeSchema() {
		return chargetypeList;
	}

	/**
	 * 该充值方式的充值面额(元)
	 */
	public List getChargeValueWith(Paytype_Schema chargeType) {
		return PayConfigHelper.getInstance().getChargeList(chargeType);
	}

	public List getmFeeinfoSchema() {
		return feeinfoList;
	}

	public Feeinfo_Schema getmCurrFeeinfoSchema() {
		return currFeeinfo;
	}

	public List getActivityList() {
		return activityList;
	}

	public String getTransID() {
		return transID;
	}

	public String getAppName() {
		return appName;
	}

	public String getWaresName() {
		return waresName;
	}

	public String getLoginName() {
		return account == null ? null : account.LoginName;
	}

	public int getNoPwdLimit() {
		return account == null ? 0 : account.NoPwdLimit;
	}

	/**
	 * 应用豆余额(分)
	 */
	public int getBalance() {
		return balance;
	}

	/**
	 * 用户状态：Q未登录，R已登录，T已设支付密码(可设小额免密)
	 */
	public String getUserType() {
		if (account == null) {
			return SDKMain.STATE_Q;
		}
		// The constant is compared first, so a null AccountType gives STATE_R.
		if (Account_Schema.ACCOUNT_TYPE_SECURE.equals(account.AccountType)) {
			return SDKMain.STATE_T;
		}
		return SDKMain.STATE_R;
	}
}
