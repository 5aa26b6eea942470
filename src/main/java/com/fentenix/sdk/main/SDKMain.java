/*
 * Runs the payment and recharge cashier flow for an Android host app through one process-wide
 * singleton that holds the host activity, the app credentials and the parent Handler. A session or
 * recharge-list request goes to the server, the response fills the shared Cashier, config, view
 * and ad caches, and then the pay or charge screen is launched by class name. Orders are assembled
 * from Cashier's current fee and pay-type data into an OrderBean, optionally confirmed in a fee
 * dialog, and passed to a channel object built by HubFactory. Outcomes return through the inner
 * callback classes, which close the loading dialog, refresh caches, start result queries and post
 * Message codes to the parent Handler. The fields chargeMode, ignoreLast, orderBean and
 * progressDialog are shared by all these paths, so init and setHandler have to be called before
 * any flow that shows dialogs or posts messages.
 */
package com.fentenix.sdk.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.fentenix.DeviceInfo;
import com.fentenix.net.NetworkCallback;
import com.fentenix.interfaces.Cryptor.AesKeyCryptor;
import com.fentenix.interfaces.PayChannelInterface;
import com.fentenix.interfaces.authentactor.AccountBean;
import com.fentenix.interfaces.authentactor.AccountCacheHelper;
import com.fentenix.interfaces.bean.ADCache;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.bean.PayConfigHelper;
import com.fentenix.interfaces.bean.ViewInfoCache;
import com.fentenix.interfaces.bean.cashier.Cashier;
import com.fentenix.interfaces.callback.IPayRechargeCallback;
import com.fentenix.interfaces.callback.IPayResultCallback;
import com.fentenix.interfaces.callback.PayCallback;
import com.fentenix.interfaces.callback.QueryPayResultCallback;
import com.fentenix.interfaces.network.HttpReqTask;
import com.fentenix.interfaces.network.protocol.request.BegSessionPayReq;
import com.fentenix.interfaces.network.protocol.request.GetRecrchTypeListReq;
import com.fentenix.interfaces.network.protocol.request.PaypwdCheckReq;
import com.fentenix.interfaces.network.protocol.request.SetAccountInfoReq;
import com.fentenix.interfaces.network.protocol.response.AccountChangeRsp;
import com.fentenix.interfaces.network.protocol.response.BegSessionPayRsp;
import com.fentenix.interfaces.network.protocol.response.GetRecrchTypeListRsp;
import com.fentenix.interfaces.network.protocol.response.PaySchemaBean;
import com.fentenix.interfaces.network.protocol.response.QueryRsp;
import com.fentenix.interfaces.network.protocol.response.SetAccountInfoResp;
import com.fentenix.interfaces.network.protocol.schemas.Account_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Feeinfo_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Notify_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Order_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Resource_Schema;
import com.fentenix.interfaces.network.protocol.schemas.View_Schema;
import com.fentenix.interfaces.paycode.PayRetCode;
import com.fentenix.interfaces.task.QueryPayResult;
import com.fentenix.ui.resource.ResourceLookup;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.ui.widget.IPayLoadingDialog;
import com.fentenix.utils.DeviceIdUtils;
import com.fentenix.utils.LogUtils2;
import com.fentenix.utils.Analytics;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKMain implements PayChannelInterface {

	private final String logTag = SDKMain.class.getSimpleName();
	/**
	 * Created lazily by getInstance and never replaced afterwards, so every caller shares the same
	 * flow state.
	 */
	private static SDKMain instance;

	/**
	 * Resolves an order's channel name and entry into a PayChannelInterface each time
	 * startPayChannel runs.
	 */
	private HubFactory hubFactory;
	/**
	 * Parent handler that the result callbacks post their outcome codes to; it must be set before
	 * startPay or a query runs, because those paths call sendMessage on it without a null check.
	 */
	private Handler handler;

	/**
	 * Holds the channel created by the most recent startPayChannel call; it is replaced on every
	 * attempt.
	 */
	private PayChannelInterface payChannel;
	private boolean thirdLogin;// 第三方登陆
	/**
	 * Static, so it is shared by every caller of the singleton; init sets it and each startPay
	 * call overwrites it. It serves as the context for the loading dialog, toasts, result queries
	 * and the launched activities.
	 */
	private static Activity currentActivity;// 当前activity

	/**
	 * Keeps the raw payValue given to buildChargeInfo, before the multiplication by 100 that is
	 * applied to the order's original price.
	 */
	private int chargeValue;// 充值金额
	private OrderBean orderBean;

	/**
	 * 支付回调
	 */
	private PayCallback payCallback;
	/**
	 * True during a recharge flow; the callbacks use it to pick ChargeOrderQuery or OrderQuery and
	 * to decide whether ignoreLast may change.
	 */
	private boolean chargeMode;
	/**
	 * Copied onto each new order through setIgnoreLast. The result callbacks set it to 1 after
	 * most pay-mode failures and to 0 for a few codes, so the next order carries the flag forward.
	 */
	private int ignoreLast;
	/**
	 * Set by onQueryPrev and read by the continue-query button in on512Call.
	 */
	private String prevOrderId = "";
	/**
	 * Updated by the pay callbacks whenever a channel reports a transaction id.
	 */
	private String curOrderId = "";
	/**
	 * Stays null until onQueryPrev stores the channel that was used for the earlier order.
	 */
	private Paytype_Schema prevPayChannel;
	/**
	 * Only one loading dialog is tracked at a time; each showPrograssBar call replaces this
	 * reference.
	 */
	private ProgressDialog progressDialog;


	/** 应用返回包验签的数据 */
	private String appRespSign;

	/** 应用ID */
	private String appId = "";
	private String appSecret = "";


	public static final String STATE_Q = "Q";
	public static final String STATE_R = "R";
	public static final String STATE_T = "T";

	/**
	 * Static flag that prograssBarDismiss resets to true, and that startPayChannel also resets
	 * when no channel could be created.
	 */
	public static boolean isClick = true;

	/**
	 * A false value makes startPay skip the fee confirmation; startPay sets it back to true after
	 * taking the direct path, so the suppression lasts for one call only.
	 */
	private boolean showFeeDialog = true;

	/**
	 * 标识cp调用充值还是支付
	 */
	public boolean is_from_cp = false;

	/**
	 * true轻量级 ，false正常
	 */
	public boolean is_mini = false;

	/**
	 * Receives the outcome of a session start or payment; it may stay null, in which case those
	 * results are dropped.
	 */
	private IPayResultCallback payResultCallback;

	/**
	 * Receives recharge outcomes, including recharge-list failures; it may stay null.
	 */
	private IPayRechargeCallback rechargeCallback;

	/**
	 * 设置支付结果回调
	 *
	 * @param callback
	 */
	public void setPayResultCallback(IPayResultCallback callback) {
		this.payResultCallback = callback;
	}

	/**
	 * 设置充值结果回调
	 *
	 * @param callback
	 */
	public void setRechargeCallback(IPayRechargeCallback callback) {
		this.rechargeCallback = callback;
	}

	/**
	 * Forwards the result only when a pay callback has been registered; with none set, the result
	 * is silently discarded.
	 */
	public void onPayResultCallcak(int retCode, String signValue, String resultInfo) {
		if (payResultCallback != null) {
			payResultCallback.onPayResult(retCode, signValue, resultInfo);
		}
	}

	/**
	 * Same forwarding as the pay variant, but to the recharge callback.
	 */
	public void onRechargeResultCallcak(int retCode, String signValue, String resultInfo) {
		if (rechargeCallback != null) {
			rechargeCallback.onRechargeResult(retCode, signValue, resultInfo);
		}
	}

	/**
	 * 单例模式的实现
	 *
	 * @return
	 */
	public static synchronized SDKMain getInstance() {
		// The method is synchronized, so two threads calling it at once still end up sharing a
		// single instance.
		if (null == instance) {
			instance = new SDKMain();
		}
		return instance;
	}

	/**
	 * 构造函数
	 */
	private SDKMain() {
		hubFactory = HubFactory.getInstance();
	}



	/**
	 * Must run before the pay or charge hub is opened, because those paths rely on the static
	 * activity and the stored appSecret.
	 */
	public void init(Activity context, final String appId, final String appSecret) {
		SDKMain.currentActivity = context;// 设置当前上下文
		DeviceInfo.getInstance().setContext(context);// 设置设备信息的上下文，以便获取设备的信息
		// The stored appSecret is later passed as the first argument of begSession by
		// onPreCallPayHub.
		this.appId = appId;
		this.appSecret = appSecret;
	}

	/**
	 * 设置支付链父级handler
	 *
	 * @param handler
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * 启动支付中心
	 * @param bean
	 */

	public void onPreCallPayHub(AccountBean bean){
		// A null account bean switches the flow to mini mode; any other bean selects normal mode.
		if(bean == null){
			is_mini = true;
		}else{
			is_mini = false;
		}

		// Loads the cached account list with the current activity before the session request is
		// sent.
		AccountCacheHelper.getInstance().getAcccountList(currentActivity);
		// The response is handled by BegSessionListener, which opens the pay hub only when the
		// server returns RetCode 0.
		begSession(appSecret,bean);


	}
	/**
	 * Loads the activity class by name, so there is no compile-time link to it; any exception is
	 * only printed and the caller gets no signal that the launch failed.
	 */
	public void onCallPayHub(int payHubLeadFlag) {
		try {
			Class cls = Class.forName("com.fentenix.ui.activity.normalpay.PayHubActivity");
			Intent intent = new Intent(currentActivity, cls);
			// Marks the launch as the pay entry with the value 0 under PAY_TYPE_MARK.
			intent.putExtra("PAY_TYPE_MARK", 0);
			// FLAG_ACTIVITY_NO_USER_ACTION stops the launching activity from receiving
			// onUserLeaveHint for this transition.
			intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			currentActivity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 启动充值中心
	 */
	public void onPreCallChargeHub(AccountBean bean) {
		// Opens the loading dialog; GetChargeListListener closes it once the recharge list request
		// finishes.
		showPrograssBar(currentActivity, "", "应用汇收银台加载中...");
		GetRecrchTypeListReq req = new GetRecrchTypeListReq(bean);
		// Sends the config version currently cached in PayConfigHelper along with the request.
		req.setCfgVersion(PayConfigHelper.getInstance().getCfgVersion());
		HttpReqTask.getInstance().getChargeList(req, new GetChargeListListener());
	}

	/**
	 * 启动充值中心
	 */
	public void onCallChargeHub() {
		try {
			Class cls = Class.forName("com.fentenix.ui.activity.normalpay.ChargeActivity");
			// is_from_cp is set before the launch, but chargeMode is only set after startActivity
			// returns; if the launch throws, is_from_cp stays true while chargeMode keeps its old
			// value.
			is_from_cp = true;
			Intent intent = new Intent(currentActivity, cls);
			intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			currentActivity.startActivity(intent);
			chargeMode = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取SDK依赖的配置信息
	 *
	 * @param CPOrderId
	 */
	public void begSession(String CPOrderId, AccountBean bean) {
		// Every BegSessionListener path calls prograssBarDismiss, which closes this dialog.
		showPrograssBar(currentActivity, "", "应用汇收银台加载中...");
		String cfgVersion = PayConfigHelper.getInstance().getCfgVersion();
		LogUtils2.debug("CpOrder :" + CPOrderId);
		BegSessionPayReq req = new BegSessionPayReq(CPOrderId, cfgVersion,bean);
		LogUtils2.debug("begSession request :" + req.toString());
		HttpReqTask.getInstance().begSession(req, new BegSessionListener());
	}

	/**
	 * 设置小额支付
	 */
	public void setNoPwdLimit(int noPwdLimit, String paypwd, final NetworkCallback callback) {
		LogUtils2.debug("额度：noPwdLimit :" + noPwdLimit);
		// The password is encoded with AesKeyCryptor before it goes into the request; the limit is
		// sent as given.
		SetAccountInfoReq req = new SetAccountInfoReq(noPwdLimit, AesKeyCryptor.encodePwd(paypwd));
		HttpReqTask.getInstance().setAccountInfo(req, new NetworkCallback() {

			@Override
			public void onPreExecute() {
				callback.onPreExecute();
			}

			@Override
			public void onPostExeute(JSONObject json) {
				// On a decoded response with RetCode 0, Cashier's account data is updated first;
				// the caller's callback then gets the raw JSON in every case, whether or not the
				// update took place.
				SetAccountInfoResp resp = (SetAccountInfoResp) SetAccountInfoResp.decodeJson(SetAccountInfoResp.class,
						json);
				if (resp != null) {
					if (resp.getmHeader().RetCode == 0) {
						Cashier.instance().notifyAccountChanged(resp.AccountInfo);
					}
				}
				callback.onPostExeute(json);
			}

			@Override
			public void onError(JSONObject json) {
				callback.onError(json);
			}

			@Override
			public void dismissPD() {
				callback.dismissPD();
			}

		});
	}

	/**
	 * 设置支付密码
	 *
	 * @param newPwd
	 * @param callback
	 */
	public void setNewPassword(String newPwd, final NetworkCallback callback) {
		// Only the new password is encoded and sent, together with the token held by DeviceInfo.
		SetAccountInfoReq req = new SetAccountInfoReq(AesKeyCryptor.encodePwd(newPwd));
		req.setToken(DeviceInfo.getInstance().getToken());
		HttpReqTask.getInstance().setAccountInfo(req, new NetworkCallback() {

			@Override
			public void onPreExecute() {
				callback.onPreExecute();
			}

			@Override
			public void onPostExeute(JSONObject json) {
				SetAccountInfoResp resp = (SetAccountInfoResp) SetAccountInfoResp.decodeJson(SetAccountInfoResp.class,
						json);
				if (resp != null) {
					if (resp.getmHeader().RetCode == 0) {
						Cashier.instance().notifyAccountChanged(resp.AccountInfo);
					}
				}
				callback.onPostExeute(json);
			}

			@Override
			public void onError(JSONObject json) {
				callback.onError(json);
			}

			@Override
			public void dismissPD() {
				callback.dismissPD();
			}

		});
	}

	/**
	 * 修改设置支付密码
	 *
	 * @param newPwd
	 * @param callback
	 */
	public void setNewPasswordByModify(String oldPwd, String newPwd, final NetworkCallback callback) {
		// The request takes the new password first and the old password second, both encoded the
		// same way.
		SetAccountInfoReq req = new SetAccountInfoReq(AesKeyCryptor.encodePwd(newPwd), AesKeyCryptor.encodePwd(oldPwd));
		req.setToken(DeviceInfo.getInstance().getToken());
		HttpReqTask.getInstance().setAccountInfo(req, new NetworkCallback() {

			@Override
			public void onPreExecute() {
				callback.onPreExecute();
			}

			@Override
			public void onPostExeute(JSONObject json) {
				SetAccountInfoResp resp = (SetAccountInfoResp) SetAccountInfoResp.decodeJson(SetAccountInfoResp.class,
						json);
				if (resp != null) {
					if (resp.getmHeader().RetCode == 0) {
						Cashier.instance().notifyAccountChanged(resp.AccountInfo);
					}
				}
				callback.onPostExeute(json);
			}

			@Override
			public void onError(JSONObject json) {
				callback.onError(json);
			}

			@Override
			public void dismissPD() {
				callback.dismissPD();
			}
		});
	}

	/**
	 * 校验支付密码
	 *
	 * @param transID
	 * @param callback
	 */
	public void paypwdCheck(String transID, NetworkCallback callback) {
		// Passes the caller's callback straight through, so no cache is updated by this check.
		PaypwdCheckReq req = new PaypwdCheckReq(transID);
		HttpReqTask.getInstance().paypwdCheck(req, callback);
	}

	/**
	 * 构造支付类
	 */
	public OrderBean bulidPayInfo(Paytype_Schema paytype) {
		// The selection is pushed to Cashier first; every field below is then read from Cashier's
		// current pay type and fee info.
		Cashier.instance().notifyPayTypeSelChanged(paytype);
		OrderBean bean = new OrderBean();
		bean.setPayChannel(paytype);
		// Original price and final price both come from getFinalPay, so the two match for a normal
		// payment.
		bean.setOriginalPrice(getFinalPay());
		bean.setFeeID(getmCurrFeeInfo().FeeID);
		bean.setMinPayFee(getmCurrPayType().Minpayfee);
		bean.setMaxPayFee(getmCurrPayType().MaxPayFee);
		bean.setDiscount(getmCurrPayType().Discount);
		bean.setIfSplit(getmCurrPayType().IfSplit);
		bean.setFinalPayPrice(getFinalPay());
		bean.setBalance(getBalance());
		bean.setFeeInfo(getCurFeeInfo());
		bean.setTransID(Cashier.instance().getTransID());
		bean.setRechrRate(getmCurrPayType().RechrRate);

		bean.setCharge(false);
		// Card configuration is attached only for the game-card and mobile-card pay types; other
		// types leave it unset.
		if (getmCurrPayType().PayType == Paytype_Schema.PAY_ACCOUNT_DIANKA) {
			bean.setConfigInfo(Cashier.instance().getGameCardConfig());
		} else if (getmCurrPayType().PayType == Paytype_Schema.PAY_ACCOUNT_SHENZHOUFU) {
			bean.setConfigInfo(Cashier.instance().getMobileCardConfig());
		}

		// Stored as the current order, which on512Call and the pay callbacks read later.
		orderBean = bean;
		return bean;
	}

	/**
	 * 绑定银行卡信息
	 */
	public OrderBean bulidBindCardInfo(Paytype_Schema paytype) {

		// Fills the same fields as bulidPayInfo and also copies the pay type's min and max fee
		// into the charge limits, but attaches no card configuration.
		Cashier.instance().notifyPayTypeSelChanged(paytype);
		OrderBean bean = new OrderBean();
		bean.setPayChannel(paytype);
		bean.setOriginalPrice(getFinalPay());
		bean.setFeeID(getmCurrFeeInfo().FeeID);
		bean.setMinPayFee(getmCurrPayType().Minpayfee);
		bean.setMinChargeFee(getmCurrPayType().Minpayfee);
		bean.setMaxChargeFee(getmCurrPayType().MaxPayFee);

		bean.setMaxPayFee(getmCurrPayType().MaxPayFee);
		bean.setDiscount(getmCurrPayType().Discount);
		bean.setIfSplit(getmCurrPayType().IfSplit);
		bean.setFinalPayPrice(getFinalPay());
		bean.setBalance(getBalance());
		bean.setFeeInfo(getCurFeeInfo());
		bean.setTransID(Cashier.instance().getTransID());
		bean.setRechrRate(getmCurrPayType().RechrRate);

		bean.setCharge(false);

		orderBean = bean;
		return bean;
	}

	/**
	 * 构造充值bean
	 *
	 * @param chargeWay
	 * @param payValue
	 * @return
	 */
	public OrderBean buildChargeInfo(Paytype_Schema chargeWay, int payValue) {
		// Kept so getChargeValue can later return the amount the user picked.
		chargeValue = payValue;

		Cashier.instance().notifyPayTypeSelChanged(chargeWay);

		OrderBean bean = new OrderBean();
		// Original price is payValue times 100 computed through BigDecimal, for example 10 becomes
		// 1000, while the final pay price below stays 10; startPay divides the original price by
		// 100 for display.
		bean.setOriginalPrice(new BigDecimal(payValue).multiply(new BigDecimal(100)).intValue());
		// The channel comes from Cashier's current pay type after the notification above, not from
		// the chargeWay argument itself.
		bean.setPayChannel(getmCurrPayType());
		bean.setMinChargeFee(getmCurrPayType().Minpayfee);
		bean.setMaxChargeFee(getmCurrPayType().MaxPayFee);
		bean.setRechrRate(getmCurrPayType().RechrRate);
		bean.setFinalPayPrice(payValue);

		bean.setCharge(true);

		bean.setBalance(getBalance());
		bean.setFeeInfo(getCurFeeInfo());
		if (getmCurrPayType().PayType == Paytype_Schema.PAY_ACCOUNT_DIANKA) {
			bean.setConfigInfo(Cashier.instance().getGameCardConfig());
		} else if (getmCurrPayType().PayType == Paytype_Schema.PAY_ACCOUNT_SHENZHOUFU) {
			bean.setConfigInfo(Cashier.instance().getMobileCardConfig());
		}

		orderBean = bean;
		return bean;
	}

	/**
	 * 开始支付
	 *
	 * @param orderBean
	 */
	public void startPay(OrderBean orderBean, Activity context) {
		// Reuses the stored ignoreLast; the three-argument overload also forces chargeMode to
		// false.
		startPay(orderBean, context, ignoreLast);
	}

	/**
	 * 重启支付
	 *
	 * @param orderBean
	 * @param context
	 * @param showDialog 是否弹出支付确认框
	 */
	public void reStartPay(OrderBean orderBean, Activity context, boolean showDialog) {
		// Passing false suppresses the fee dialog for this one call, because startPay restores
		// showFeeDialog once it has been used.
		showFeeDialog = showDialog;
		startPay(orderBean, context, ignoreLast);
	}

	/**
	 * 开始充值
	 *
	 * @param orderBean
	 */
	public void startCharge(OrderBean orderBean, Activity context) {
		startCharge(orderBean, context, ignoreLast);
	}

	/**
	 * Puts the stored ignoreLast onto the order without changing the field and keeps the caller's
	 * callback instead of the default one.
	 */
	public void startCharge(OrderBean orderBean, Activity context, PayCallback callback) {
		chargeMode = true;
		orderBean.setIgnoreLast(ignoreLast);
		startPay(orderBean, callback, context);
	}

	/**
	 * 开始支付
	 *
	 * @param orderBean
	 * @param context
	 * @param ignoreLast 是否选择上次支付的渠道
	 */
	public void startPay(OrderBean orderBean, Activity context, int ignoreLast) {
		// Pay mode is forced here, so later callbacks treat the order as a payment and may adjust
		// ignoreLast.
		chargeMode = false;
		this.ignoreLast = ignoreLast;
		orderBean.setIgnoreLast(this.ignoreLast);
		startPay(orderBean, null, context);
	}

	/**
	 * 开始充值
	 *
	 * @param orderBean
	 * @param context
	 * @param ignoreLast
	 */
	public void startCharge(OrderBean orderBean, Activity context, int ignoreLast) {
		chargeMode = true;

		this.ignoreLast = ignoreLast;
		orderBean.setIgnoreLast(this.ignoreLast);

		startPay(orderBean, null, context);
	}

	/**
	 * 开始支付
	 *
	 * @param orderBean
	 * @param callback
	 * @param context
	 */
	public void startPay(final OrderBean orderBean, PayCallback callback, Activity context) {
		LogUtils2.info("---this is start pay---");

		// Order and activity are stored so the callbacks and the dialog buttons can reach them
		// after this method returns.
		this.orderBean = orderBean;
		currentActivity = context;
		// The loading text is a string resource formatted with the channel description, so that
		// resource has to contain a format placeholder.
		showPrograssBar(context, "", String.format(ResourceLookup.getString(context, "ipay_common_loading"), orderBean.getPayChannel().PayTypeDesc));
		// A null callback selects OrderPayCallback, which reports through the parent handler.
		if (callback == null) {
			payCallback = new OrderPayCallback();
		} else {
			payCallback = callback;
		}

		// Virtual-account orders, and calls with the fee dialog suppressed, go straight to the
		// channel; the flag is then restored so the next call shows the dialog again.
		if (orderBean.getPayChannel().PayType == Paytype_Schema.PAY_ACCOUNT_ViRTUAL || !showFeeDialog) {
			startPayChannel(orderBean, payCallback, currentActivity);
			showFeeDialog = true;
		} else {
			// Shows the original price divided by 100 as a float, for example 1000 gives 10.0.
			String msg = "本次需支付" + (float) orderBean.getOriginalPrice().intValue() / 100 + "元";
			DecimalFormat df = new DecimalFormat("0.00");
			// Only non-charge orders with a discount above 0 and not equal to 100 can show a fee.
			// For a final price of 1050 and a discount of 105, 1050/105 = 10.00 rounded down to
			// two places, times 100 gives 1000, and 1000 × (5/100) gives a fee of 50. A discount
			// below 100 gives a negative fee and goes straight to the channel.
			if (!orderBean.isCharge() && orderBean.getDiscount() != 100 && orderBean.getDiscount() > 0) {
				int originPayPrice = new BigDecimal(orderBean.getFinalPayPrice()).divide(new BigDecimal(orderBean.getDiscount()), 2,
						BigDecimal.ROUND_DOWN).multiply(new BigDecimal(100)).intValue();
				int rateFee = new BigDecimal(originPayPrice).multiply(new BigDecimal(orderBean.getDiscount() - 100).divide(new BigDecimal(100)))
						.intValue();
				if (rateFee > 0) {
					msg = msg + "，其中手续费";
					// A fee of 50 formats as 0.50 and loses one trailing zero to become 0.5; only
					// a single zero is stripped, so 100 gives 1.0.
					String rateFeeStr = df.format((float) rateFee / 100) + "";
					if (rateFeeStr.substring(rateFeeStr.length() - 1, rateFeeStr.length()).equals("0")) {
						msg = msg + rateFeeStr.substring(0, rateFeeStr.length() - 1);
					} else {
						msg = msg + rateFeeStr;
					}
					msg = msg + "元";

					// The dialog cannot be dismissed by back press; the pay button continues to
					// the channel, and the cancel button only closes the loading bar.
					new CommonDialog.Builder(context).setTitle(orderBean.getPayChannel().PayTypeDesc + "支付").setCancelable(false)
							.setMessage(msg).setPositiveButton("支  付", new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									dialog.cancel();
									// Reads the payCallback field when the button is clicked, so
									// it uses whatever callback is stored at that moment.
									startPayChannel(orderBean, payCallback, currentActivity);
								}
							}).setNegativeButton("取  消", new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									dialog.cancel();
									// Closing the loading bar also sets isClick back to true,
									// leaving the user free to try again.
									prograssBarDismiss();
								}
							}).show();
				} else {
					startPayChannel(orderBean, payCallback, currentActivity);
				}
			} else {
				startPayChannel(orderBean, payCallback, currentActivity);
			}
		}

	}

	private void startPayChannel(OrderBean orderBean, PayCallback payCallback, Activity context) {
		// Builds a new channel for every attempt from the name and entry carried by the order.
		payChannel = hubFactory.creatPayChannel(orderBean.getPayChannelName(), orderBean.getPayChannelEntry());
		if (payChannel != null) {
			payChannel.startPay(orderBean, payCallback, context);
		} else {
			// With no channel available, posts what 10091 with arg1 20001 and arg2 -1 to the
			// parent handler.
			Message message = MessageCreater.creatMessage(10091, "", 20001, -1, "");
			handler.sendMessage(message);
			isClick = true;
		}
	}

	/**
	 * 查询层调用接口
	 *
	 * @param chargeMode
	 * @param transID
	 * @param payType
	 * @param queryCallback
	 */
	public void query(boolean chargeMode, String transID, int payType, QueryPayResultCallback queryCallback) {
		// Each query uses a new QueryPayResult bound to the current activity.
		new QueryPayResult(currentActivity).queryPayResult(chargeMode, transID, payType, queryCallback);
	}

	/**
	 * 查询层调用接口 使用默认回调
	 *
	 * @param chargeMode
	 * @param transID
	 * @param payType
	 */
	public void query(boolean chargeMode, String transID, int payType) {
		QueryPayResultCallback callback;
		// The default callback follows the given mode, not the stored chargeMode field.
		if (chargeMode) {
			callback = new ChargeOrderQuery();
		} else {
			callback = new OrderQuery();
		}

		query(chargeMode, transID, payType, callback);
	}

	public boolean isThirdLogin() {
		return thirdLogin;
	}

	public void setThirdLogin(boolean thirdLogin) {
		this.thirdLogin = thirdLogin;
	}

	public OrderBean getOrderBean() {
		return orderBean;
	}

	public void setOrderBean(OrderBean orderBean) {
		this.orderBean = orderBean;
	}

	public PaySchemaBean getCurCardBind(int position) {
		return Cashier.instance().getCurCardBind(position);
	}

	/**
	 * 获得已绑定的卡片列表
	 *
	 * @return
	 */
	public List getCardBindBeans() {
		// Returns null instead of an empty list, so callers have to check for null.
		List paybeanSchemas = Cashier.instance().getCardBindBeans();
		if (paybeanSchemas == null || paybeanSchemas.isEmpty()) {
			return null;
		}
		return paybeanSchemas;
	}

	/**
	 * 获取当前支付的订单信息，split，rate
	 *
	 * @return
	 */
	public Feeinfo_Schema getCurFeeInfo() {
		return Cashier.instance().getmCurrFeeinfoSchema();
	}

	public List getEventInfo() {
		return Cashier.instance().getActivityList();
	}


	/**
	 * 获得充值方式
	 *
	 * @return
	 */
	public List getChargeType() {
		return Cashier.instance().getmChargetypeSchema();
	}

	public List getmFilterPayType() {
		return Cashier.instance().getmFilterPaytypeSchema();
	}

	/**
	 * 获取充值档位额度
	 *
	 * @param chargeType
	 */
	public List getChargeValueListWith(Paytype_Schema chargeType) {
		return Cashier.instance().getChargeValueWith(chargeType);
	}

	public boolean isCharge() {
		return chargeMode;
	}

	public void setCharge(boolean chargeMode) {
		this.chargeMode = chargeMode;
	}

	/**
	 * 获取全部的支付方式
	 **/
	public List getmPayType() {
		return Cashier.instance().getmPaytypeSchema();
	}

	/**
	 * 获取第一个支付方式的最低支付价格
	 **/
	public int getmPayTypeMin() {
		// Reads the first pay type without checks, so a null or empty list from Cashier throws
		// here.
		return ((Paytype_Schema) Cashier.instance().getmPaytypeSchema().get(0)).Minpayfee;
	}

	public boolean isBankCardBind() {
		return Cashier.instance().isBankCardBind();
	}

	public void clearBankCardBind() {
		Cashier.instance().clearBankCardBind();
	}

	/**
	 * 获取当前的费用信息
	 */
	public Feeinfo_Schema getmCurrFeeInfo() {
		return Cashier.instance().getmCurrFeeinfoSchema();
	}

	/**
	 * 获取当前的支付信息
	 */
	public Paytype_Schema getmCurrPayType() {
		return Cashier.instance().getmCurrPaytypeSchema();
	}

	/**
	 * 返回免密支付额度
	 *
	 * @return
	 */
	public int getNoPwdLimit() {
		return Cashier.instance().getNoPwdLimit();
	}

	/**
	 * 返回所有的计费信息
	 *
	 */
	public List getFeeType() {
		return Cashier.instance().getmFeeinfoSchema();
	}

	/**
	 * 获取初始化时传入的 AppId
	 *
	 * @return
	 */
	public String getApp_Id() {
		return appId;
	}

	/**
	 * 获取 AppName
	 *
	 * @return
	 */
	public String getAppName() {
		return Cashier.instance().getAppName();
	}

	public String getWaresName() {
		return Cashier.instance().getWaresName();
	}

	/**
	 * 获取用户名
	 *
	 * @return
	 */
	public String getUserName() {
		return Cashier.instance().getLoginName();
	}

	/**
	 * 获取余额
	 *
	 * @return
	 */
	public long getBalance() {
		return Cashier.instance().getBalance();
	}

	/**
	 * 返回当前登录用户的类型
	 *
	 * @return
	 */
	public String getUserStatus() {
		return Cashier.instance().getUserType();
	}

	/**
	 * 返回计费信息列表中的第一个FeeInfo_Schema
	 *
	 * @return
	 */
	public Feeinfo_Schema getFeeInfo() {
		List feeinfo = Cashier.instance().getmFeeinfoSchema();
		// Gives null for a missing or empty fee list, otherwise the first entry.
		if (feeinfo == null || feeinfo.size() == 0) {
			return null;
		}
		return (Feeinfo_Schema) feeinfo.get(0);
	}

	/**
	 * 获取应用本次支付最终价格
	 *
	 * @return
	 */
	public int getFinalPay() {
		return Cashier.instance().getFinalPay();
	}

	/**
	 * 获得当前充值金额
	 *
	 * @return
	 */
	public int getChargeValue() {
		return chargeValue;
	}

	/**
	 * 设置当前充值金额
	 *
	 * @param value
	 */
	public void setChargeValue(int value) {
		chargeValue = value;
	}

	/**
	 * 获取应用返回包验签的数据
	 *
	 * @return
	 */
	public String getAppRespSign() {
		return appRespSign;
	}

	/**
	 * 计算渠道的实付价格
	 *
	 * @param paytype
	 * @return
	 */
	public int getFinalPay(Paytype_Schema paytype) {
		return Cashier.instance().getFinalPay(paytype);
	}

	/**
	 * 计算渠道的充值实付价格
	 *
	 * @param payType
	 * @return
	 */
	public int getFinalChargePay(int payType) {
		return Cashier.instance().getFinalChargePrice(payType);
	}

	public String getPrevOrderID() {
		return prevOrderId;
	}

	public void setPrevOrdeID(String prevOrderId) {
		this.prevOrderId = prevOrderId;
	}

	public Paytype_Schema getPrevPayChannel() {
		return prevPayChannel;
	}

	public void setPrevPayChannel(Paytype_Schema prevPayChannel) {
		this.prevPayChannel = prevPayChannel;
	}

	public String getCurOrderID() {
		return curOrderId;
	}

	public void setCurOrderID(String curOrderID) {
		this.curOrderId = curOrderID;
	}

	/**
	 * 请求等待时的等待条显示
	 *
	 * @param context
	 * @param title
	 * @param msg
	 */
	public void showPrograssBar(Activity context, String title, String msg) {
		LogUtils2.info("---this is show prograss---");
		// A new dialog is created on every call and the single reference is overwritten, so
		// prograssBarDismiss closes only the dialog shown most recently.
		progressDialog = new IPayLoadingDialog(context);
		progressDialog.setMessage(msg);
		progressDialog.show();
	}

	/**
	 * 请求完成请关闭等待条
	 */
	public void prograssBarDismiss() {
		LogUtils2.info("---this is dismiss prograss---");

		// Safe to call more than once; isClick is reset even when no dialog is showing.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		isClick = true;
		LogUtils2.debug("---show:" + isClick);
	}

	/**
	 * 弹出重新支付或继续查询的选择框
	 *
	 * @param context 上下文
	 * @param msg     错误信息
	 */
	public void on512Call(final Activity context, String msg) {
		// The retry button works only in pay mode: it sets ignoreLast to 1 and restarts the stored
		// order without the fee dialog. In charge mode it just closes. The continue-query button
		// relies on onQueryPrev having stored prevOrderId and prevPayChannel first.
		new CommonDialog.Builder(context).setTitle("提示").setCancelable(false).setMessage(msg)
				.setPositiveButton("重新支付", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (!isCharge()) {
							ignoreLast = 1;
							orderBean.setIgnoreLast(ignoreLast);
							reStartPay(orderBean, context, false);
						}
						dialog.dismiss();
						dialog.cancel();
					}
				}).setNegativeButton("继续查询 ", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						query(chargeMode, prevOrderId, prevPayChannel.PayType, new OrderQuery());
						dialog.dismiss();
						dialog.cancel();
					}
				}).show();
	}

	/**
	 * Handles the session response from begSession; it fills the caches and opens the pay hub, or
	 * reports the failure.
	 */
	class BegSessionListener implements NetworkCallback {

		@Override
		public void onPreExecute() {
		}

		@Override
		public void onPostExeute(JSONObject json) {
			LogUtils2.info("---this is BegSession finish---");
			prograssBarDismiss();
			BegSessionPayRsp resp = (BegSessionPayRsp) BegSessionPayRsp.decodeJson(BegSessionPayRsp.class, json);
			// Success requires both a decoded response and header RetCode 0; anything else takes
			// the failure branch.
			if (resp != null && resp.getmHeader().RetCode == 0) {
				String tips = "";
				HashMap<String, Object> hashMap = new HashMap<String, Object>(1);
				if (resp.getOrderInfo() != null) {
					tips = resp.getOrderInfo().TransID;
				}
				hashMap.put("msg", tips);
				// Cashier is reset before the notify calls below, so its caches hold only data
				// from this response.
				Cashier.instance().init();
				if (resp.ParamList != null && resp.ParamList.length != 0) {
					PayConfigHelper.getInstance().put(resp.ParamList);
				}
				// 更新客户端配置信息
				if (resp.clientCfg != null) {
					PayConfigHelper.getInstance().updateClientCfg(resp.clientCfg);
				}
				if (resp.getOrderInfo() != null) {
					Cashier.instance().notifyFeeInfo(resp.getOrderInfo());
					Cashier.instance().notifyPayTypeInfo(resp.getOrderInfo());
				}
				if (resp.userInfo != null) {
					AccountCacheHelper.getInstance().addOrUpdateAccount(currentActivity, resp.userInfo);
					// Keeps the session token in DeviceInfo, where later password requests read
					// it.
					DeviceInfo.getInstance().setToken(resp.userInfo.token);
				}
				if (resp.viewInfo != null) {
					ViewInfoCache.getInstance().notifyInitOrUpdate(resp.viewInfo);
				}
				if (resp.adInfo != null) {
					ADCache.getInstance().notifyInitOrUpdate(resp.adInfo);
				}
				if (resp.RechrTypeList != null) {
					Cashier.instance().nofityChargeTypeInfo(resp.RechrTypeList);
				}
				Cashier.instance().notifyActivityInfo(resp);

				// 更新默认账号信息
				if (resp.AccountInfo != null) {
					Cashier.instance().notifyAccountChanged(resp.AccountInfo);
				}

				// Opened only after all caches are filled, so the pay hub reads fresh data.
				onCallPayHub(ViewInfoCache.getInstance().getPayHubLeadFlag());
				LogUtils2.info("BegSession成功" + json.toString());
				Analytics.onEvent("cashier_show", null);

			} else {
				prograssBarDismiss();

				String ErrMsg = "";
				int RetCode = -1;
				if (resp != null) {
					ErrMsg = resp.getmHeader().ErrMsg;
					RetCode = resp.getmHeader().RetCode;
				} else {
					// An undecodable response has no header, so the network-error string resource
					// and RetCode -1 are reported instead.
					ErrMsg = ResourceLookup.getString(DeviceInfo.getInstance().getContext(), "ipay_network_unconnent");
				}

				// The failure goes to the pay callback regardless of is_from_cp, unlike onError,
				// which routes by that flag.
				if (payResultCallback != null) {
					payResultCallback.onPayResult(RetCode, "", ErrMsg);
				}

				LogUtils2.info("BegSession失败" + json.toString());
				Analytics.onEvent("cashier_failed", null);
			}
		}

		@Override
		public void onError(JSONObject json) {
			prograssBarDismiss();
			String ErrMsg = "";
			int RetCode = -1;
			// Keys missing from the error JSON keep their defaults; if ErrMsg is read but RetCode
			// is absent, the message is kept and RetCode stays -1.
			try {
				ErrMsg = json.getString("ErrMsg");
				RetCode = json.getInt("RetCode");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (TextUtils.isEmpty(ErrMsg)) {
				ErrMsg = ResourceLookup.getString(DeviceInfo.getInstance().getContext(), "ipay_network_unconnent");
			}

			LogUtils2.info("BegSession失败" + json.toString());

			// Routes the error to the recharge callback when the flow started from the recharge
			// entry, otherwise to the pay callback.
			if (getInstance().is_from_cp) {
				if (rechargeCallback != null) {
					rechargeCallback.onRechargeResult(RetCode, "", ErrMsg);
				}
			} else {
				if (payResultCallback != null) {
					payResultCallback.onPayResult(RetCode, "", ErrMsg);
				}
			}
		}

		@Override
		public void dismissPD() {
			prograssBarDismiss();
		}

	}

	/**
	 * Default PayCallback used when startPay gets none; it turns channel outcomes into handler
	 * messages, result queries and ignoreLast changes.
	 */
	class OrderPayCallback implements PayCallback {

		@Override
		public void onPaying(String transId, View_Schema viewSchema) {
			// A payment still in progress is followed up by a query whose callback type follows
			// the current mode.
			query(chargeMode, transId, getmCurrPayType().PayType, chargeMode ? new ChargeOrderQuery() : new OrderQuery());
		}

		@Override
		public void onPaySuccess(String transId, View_Schema viewSchema) {
			LogUtils2.info("---this is pay succ---");
			setCurOrderID(transId);
			prograssBarDismiss();
			// Posts what 10090 to the parent handler before starting the query that checks the
			// order's result.
			handler.sendEmptyMessage(10090);
			if (chargeMode) {
				query(chargeMode, transId, getmCurrPayType().PayType, new ChargeOrderQuery());
			} else {
				query(chargeMode, transId, getmCurrPayType().PayType, new OrderQuery());
			}
			LogUtils2.info("支付完成：成功 订单号:" + transId);

		}

		@Override
		public void onPayFail(String transId, int errCode, String errMsg, View_Schema viewSchema) {
			LogUtils2.info("---this is pay fail---");
			setCurOrderID(transId);


			prograssBarDismiss();

			// In pay mode a failure makes the next order carry ignoreLast 1; charge mode leaves
			// the field alone.
			if (!chargeMode) {
				ignoreLast = 1;
			}

			// The toast appears only for a non-empty message; no handler message is posted for a
			// failure.
			if (!TextUtils.isEmpty(errMsg)) {
				Toast toast = Toast.makeText(currentActivity, errMsg, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}

		@Override
		public void onPayCancel(int errCode) {
			LogUtils2.info("---this is pay cancel---");
			prograssBarDismiss();
			// For the two card pay types a cancel is only logged: no message is posted and
			// ignoreLast does not change.
			if (orderBean.getPayChannel().PayType == Paytype_Schema.PAY_ACCOUNT_DIANKA
					|| orderBean.getPayChannel().PayType == Paytype_Schema.PAY_ACCOUNT_SHENZHOUFU) {
				LogUtils2.info("游戏卡、话费充值卡 、点击返回");
			} else {
				// A cancel with PAY_CANCEL_QUERY keeps ignoreLast; any other cancel in pay mode
				// sets it to 1.
				if (errCode != PayRetCode.PAY_CANCEL_QUERY && !chargeMode) {
					ignoreLast = 1;
				}
				// Error code -105 suppresses message 10092; every other code posts it.
				if (errCode != -105) {
					handler.sendEmptyMessage(10092);
				}
				LogUtils2.info("支付取消");
			}
		}

		/**
		 * @param transId 订单ID
		 * @param payChl  上一笔订单所使用的支付渠道
		 * @param stat    上一笔订单的查询结果码
		 * @param errMsg  后台的返回信息
		 */
		@Override
		public void onQueryPrev(String transId, Paytype_Schema payChl, int stat, String errMsg) {
			LogUtils2.info("---this is pay queryPrev---");
			prograssBarDismiss();
			// Stored so that on512Call can continue querying this earlier order on its channel.
			prevOrderId = transId;
			prevPayChannel = payChl;
			setCurOrderID(transId);
			// Only pay mode reacts: 6110 queries the order with OrderQuery, 6111 posts what 10093
			// with errMsg and the channel's pay type, and any other status just logs.
			switch (stat) {
				case 6110:
					if (!chargeMode) {
						query(chargeMode, transId, getmCurrPayType().PayType, new OrderQuery());
					}
					break;
				case 6111:
					if (!chargeMode) {
						Message message = MessageCreater.creatMessage(10093, errMsg, payChl.PayType, -1, "");
						handler.sendMessage(message);
					}
					break;
				default:
					break;
			}

			LogUtils2.info("下单失败：errCode " + stat);

		}

		@Override
		public void update(int ignoreLast) {
			// Takes the channel's ignoreLast value and posts what 13000 to the parent handler.
			SDKMain.this.ignoreLast = ignoreLast;
			SDKMain.this.handler.sendEmptyMessage(13000);

		}

		@Override
		public void onOrderFail(String transId, int errCode, String errMsg, Object... obj) {
			LogUtils2.info("---this is orderFail---");
			prograssBarDismiss();

			// Stays 0 unless a view schema supplies a lead flag; it is sent as arg2 of message
			// 10101.
			int payhub_mark = 0;
			View_Schema viewSchema;
			if (obj != null) {
				// obj[1], when given, is a View_Schema or null. For 6420/6421, obj[0] must be a
				// JSON string that may carry "bindid".
				viewSchema = obj.length > 1 ? (View_Schema) obj[1] : null;
				if (viewSchema != null) {
					payhub_mark = viewSchema.getLeadRegFlag();
				}
				if (errCode == 6420 || errCode == 6421) {
					// Falls back to an empty id when parsing fails or the key is missing, so
					// Cashier then receives an array holding one empty string.
					String bindId = "";
					try {
						JSONObject js = new JSONObject((String) obj[0]);
						if (js.has("bindid"))
							bindId = (String) js.get("bindid");
					} catch (JSONException e) {
						LogUtils2.error("320 errorcode, parse bindid's json error. json = " + obj[0]);
					}
					Cashier.instance().notifyAccountChangedCardBind(new String[]{bindId});
					if (!chargeMode) {
						ignoreLast = 1;
					}
					LogUtils2.info("下单失败：订单号 " + transId + " errCode " + errCode + " errMsg " + errMsg);
				}

			}
			// Code 6903 starts a result query instead of posting a failure message; the callback
			// type follows chargeMode.
			if (errCode == 6903) {
				if (chargeMode) {
					query(chargeMode, transId, getmCurrPayType().PayType, new ChargeOrderQuery());
				} else {
					query(chargeMode, transId, getmCurrPayType().PayType, new OrderQuery());
				}

			} else {
				// Posts what 10101 with errMsg as obj, the code as arg1 and the lead flag as arg2.
				Message message = MessageCreater.creatMessage(10101, errMsg, errCode, payhub_mark, "");
				handler.sendMessage(message);
				if (!chargeMode) {
					// In pay mode PAY_CANCEL_QUERY clears ignoreLast, -1 leaves it unchanged, and
					// any other code sets it to 1.
					if (errCode == PayRetCode.PAY_CANCEL_QUERY) {
						ignoreLast = 0;

					} else if (errCode != -1) {
						ignoreLast = 1;
					}
				}
			}
		}

		@Override
		public void updateOrderID(String curOrderID) {
			setCurOrderID(curOrderID);
		}

		@Override
		public void OnorderSuccess() {
			// Order creation success only closes the loading bar; the payment result comes through
			// the other callbacks.
			prograssBarDismiss();

		}
	}

	/**
	 * Handles result queries for payments: success refreshes the caches and posts what 10094,
	 * while failure codes post messages, show toasts and update ignoreLast.
	 */
	class OrderQuery implements QueryPayResultCallback {

		@Override
		public void onQueryPayResultSuccess(QueryRsp qrsp) {
			LogUtils2.info("---this is pay query succ---");
			// Account resources are updated before the dialog closes and the view cache refreshes.
			Cashier.instance().notifyAccountChanged(qrsp.getResrcList());
			prograssBarDismiss();

			ViewInfoCache.getInstance().notifyInitOrUpdate(qrsp.getViewSchema());
			if (qrsp.getOrderInfo() != null) {
				Cashier.instance().notifyFeeInfo(qrsp.getOrderInfo());
				Cashier.instance().notifyPayTypeInfo(qrsp.getOrderInfo());
			}
			if (qrsp.RechrTypeList != null) {
				Cashier.instance().nofityChargeTypeInfo(qrsp.RechrTypeList);
			}
			// Kept so that getAppRespSign can return it after a successful payment.
			appRespSign = qrsp.getAppRespSign();
			Notify_Schema notifySchemas[] = qrsp.getNotifyUrl();
			String notifyUrl = "";
			// Only the first notify entry is used; with none, the message carries no url bundle.
			if (notifySchemas != null && notifySchemas.length > 0) {
				notifyUrl = notifySchemas[0].notifyUrl;
			}
			// Posts what 10094 with the cached reg info as obj, arg1 0 and the reg lead flag as
			// arg2.
			Message message = MessageCreater.creatMessage(10094, ViewInfoCache.getInstance().getRegInfo(), 0, ViewInfoCache
					.getInstance().getRegLeadFlag(), notifyUrl);
			handler.sendMessage(message);

			LogUtils2.info("支付成功 RetCode " + qrsp.getmHeader().RetCode + " errMsg " + qrsp.getmHeader().ErrMsg);
		}

		@Override
		public void onQueryPayResultFail(int retCode, String errMsg, Object... errorMsg) {
			LogUtils2.info("onQueryPayResultFail(retCode:[" + retCode + "],errMsg:[" + errMsg + "])");
			prograssBarDismiss();
			// Code 6904 shows a toast only and posts no message; in pay mode the next order gets
			// ignoreLast 1.
			if (retCode == 6904) {
				if (!chargeMode) {
					ignoreLast = 1;
				}
				Toast toast = Toast.makeText(currentActivity, errMsg, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}

			if (retCode == 6903) {
				if (errorMsg != null && errorMsg.length > 0) {
					// For 6903 the first extra argument is cast to QueryRsp, and only the parts
					// present in it refresh the caches.
					if (errorMsg[0] != null) {
						QueryRsp qrsp = (QueryRsp) errorMsg[0];
						Account_Schema accountInfo = qrsp.getAccountInfo();
						Order_Schema orderInfo = qrsp.getOrderInfo();
						View_Schema viewSchema = qrsp.getViewSchema();
						// 更新账户信息
						if (accountInfo != null) {
							Cashier.instance().notifyAccountChanged(accountInfo);
						}
						// 更新订单信息和支付方式信息
						if (orderInfo != null) {
							Cashier.instance().notifyFeeInfo(orderInfo);
							Cashier.instance().notifyPayTypeInfo(orderInfo);
						}
						if (viewSchema != null) {
							ViewInfoCache.getInstance().notifyInitOrUpdate(viewSchema);
						}
					}

				}
				// 设置下次进来忽略
				ignoreLast = 1;
				// Posts what 10095 with the message and code, then returns before the ignoreLast
				// rules further down.
				Message message = MessageCreater.creatMessage(10095, errMsg, retCode, -1, "");
				handler.sendMessage(message);
				Toast toast = Toast.makeText(currentActivity, errMsg, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}

			if (retCode == 6420 ||

					retCode == 6421) {
				// The varargs array itself is cast, so the caller must pass a String[] as the
				// extra arguments for these codes.
				Cashier.instance().notifyAccountChangedCardBind((String[]) errorMsg);
				ignoreLast = 1;
				Message message = MessageCreater.creatMessage(10095, errMsg, retCode, -1, "");
				handler.sendMessage(message);
				Toast toast = Toast.makeText(currentActivity, errMsg, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			} else {
				// Every other code posts what 10095 and then goes on to set ignoreLast.
				Message message = MessageCreater.creatMessage(10095, errMsg, retCode, -1, "");
				handler.sendMessage(message);
			}

			if (retCode == 6900 && orderBean.getPayChannel().PayType == Paytype_Schema.PAY_ACCOUNT_DIANKA
					&& orderBean.getPayChannel().PayType == Paytype_Schema.PAY_ACCOUNT_SHENZHOUFU) {
				ignoreLast = 0;
			} else {
				ignoreLast = 1;
			}

			// After this block, PAY_CANCEL_QUERY and -1 leave ignoreLast at 0 and every other code
			// leaves it at 1.
			if (retCode == PayRetCode.PAY_CANCEL_QUERY) {
				ignoreLast = 0;
			} else if (retCode == -1) {
				ignoreLast = 0;
			} else {
				ignoreLast = 1;
			}

			LogUtils2.info("支付失败 RetCode " + retCode + " errMsg " + errMsg);

		}
	}

	/**
	 * Handles result queries for recharges, reporting with what 10103 on success and 10104 or
	 * 12000 on failure.
	 */
	class ChargeOrderQuery implements QueryPayResultCallback {

		@Override
		public void onQueryPayResultSuccess(QueryRsp qrsp) {
			LogUtils2.info("---this is charge query succ---");

			Cashier.instance().notifyAccountChanged(qrsp.getResrcList());

			// 应用资源

			ViewInfoCache.getInstance().notifyInitOrUpdate(qrsp.getViewSchema());

			if (qrsp.getOrderInfo() != null) {
				// 更新订单信息
				Cashier.instance().notifyFeeInfo(qrsp.getOrderInfo());
				// 更新支付方式信息
				Cashier.instance().notifyPayTypeInfo(qrsp.getOrderInfo());
			}
			if (qrsp.RechrTypeList != null) {
				Cashier.instance().nofityChargeTypeInfo(qrsp.RechrTypeList);
			}
			Notify_Schema notifySchemas[] = qrsp.getNotifyUrl();
			String notifyUrl = "";
			if (notifySchemas != null && notifySchemas.length > 0) {
				notifyUrl = notifySchemas[0].notifyUrl;
			}
			// The dialog closes only after the caches are updated, so the next screen reads
			// current data.
			prograssBarDismiss();
			// Posts what 10103 with the app response sign as obj, the header RetCode as arg1 and
			// the reg lead flag as arg2.
			Message message = MessageCreater.creatMessage(10103, qrsp.getAppRespSign(), qrsp.getmHeader().RetCode, ViewInfoCache
					.getInstance().getRegLeadFlag(), "");
			handler.sendMessage(message);
			LogUtils2.info("充值成功 RetCode " + qrsp.getmHeader().RetCode + " errMsg " + qrsp.getmHeader().ErrMsg);

		}

		@Override
		public void onQueryPayResultFail(int retCode, String errMsg, Object... errorMsg) {
			LogUtils2.info("onQueryPayResultFail(retCode:[" + retCode + "],errMsg:[" + errMsg + "])");
			prograssBarDismiss();
			if (retCode == 6904) {
				if (!chargeMode) {
					ignoreLast = 1;
				}
				Toast toast = Toast.makeText(currentActivity, errMsg, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}

			if (retCode == 6903) {
				// For 6903 the extra arguments must be a Resource_Schema[]; the account is updated
				// and what 12000 is posted.
				Cashier.instance().notifyAccountChanged((Resource_Schema[]) errorMsg);
				handler.sendEmptyMessage(12000);
				return;
			}

			if (retCode == 6420 ||

					retCode == 6421) {
				Cashier.instance().notifyAccountChangedCardBind((String[]) errorMsg);
				handler.sendEmptyMessage(12000);
			} else {
				// A PAY_CANCEL_QUERY result is only logged; other codes post what 10104 with the
				// message and code.
				if (retCode != PayRetCode.PAY_CANCEL_QUERY) {
					Message message = MessageCreater.creatMessage(10104, errMsg, retCode, -1, "");
					handler.sendMessage(message);
				}

				LogUtils2.info("充值失败 RetCode " + retCode + " errMsg " + errMsg);
			}

		}
	}

	/**
	 * Handles the recharge-list response from onPreCallChargeHub; it fills the caches and opens
	 * the charge hub, or reports the failure.
	 */
	class GetChargeListListener implements NetworkCallback {

		@Override
		public void onPreExecute() {
		}

		@Override
		public void onPostExeute(JSONObject json) {
			LogUtils2.info("---this is getChargeList finish---");
			prograssBarDismiss();
			GetRecrchTypeListRsp resp = (GetRecrchTypeListRsp) GetRecrchTypeListRsp.decodeJson(GetRecrchTypeListRsp.class, json);

			if (resp != null && resp.getmHeader().RetCode == 0) {
				// Cashier is reset first, and initCardConfig runs after the client config update,
				// so the card config is built from the new settings.
				Cashier.instance().init();

				if (resp.getClientCfg() != null) {
					PayConfigHelper.getInstance().updateClientCfg(resp.getClientCfg());
				}

				Cashier.instance().initCardConfig();



				// 更新默认账号信息
				if (resp.getUserInfo() != null) {
					// 更新账户信息
					AccountCacheHelper.getInstance().addOrUpdateAccount(currentActivity, resp.getUserInfo());
					DeviceInfo.getInstance().setToken(resp.getUserInfo().token);
				}

				if (resp.getViewInfo() != null) {
					ViewInfoCache.getInstance().notifyInitOrUpdate(resp.getViewInfo());
				}

				if (resp.getAdInfo() != null) {
					ADCache.getInstance().notifyInitOrUpdate(resp.getAdInfo());
				}
				if (resp.getRechrTypeList() != null) {
					Cashier.instance().nofityChargeTypeInfo(resp.getRechrTypeList());
				}

				Cashier.instance().notifyActivityInfo(resp.getActivities());

				// 更新默认账号信息
				if (resp.getAccountInfo() != null) {
					Cashier.instance().notifyAccountChanged(resp.getAccountInfo());
				}

				LogUtils2.info("充值列表获取成功：" + json.toString());
				// The charge hub opens only after every cache has been refreshed from this
				// response.
				onCallChargeHub();
			} else {
				prograssBarDismiss();

				String ErrMsg = "";
				int RetCode = -1;
				if (resp != null) {
					ErrMsg = resp.getmHeader().ErrMsg;
					RetCode = resp.getmHeader().RetCode;
				} else {
					// This path falls back to the pay_network_unconnent resource, a different key
					// from the one BegSessionListener uses.
					ErrMsg = ResourceLookup.getString(DeviceInfo.getInstance().getContext(), "pay_network_unconnent");
				}

				// Failure goes to the recharge callback and is also shown as a toast.
				if (rechargeCallback != null) {
					rechargeCallback.onRechargeResult(RetCode, "", ErrMsg);
				}

				Toast toast = Toast.makeText(currentActivity, ErrMsg, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				LogUtils2.info("充值列表获取失败：" + json.toString());
			}
		}

		@Override
		public void onError(JSONObject json) {
			prograssBarDismiss();
			String ErrMsg = "";
			int retCode = -1;
			try {
				ErrMsg = json.getString("ErrMsg");
				retCode = json.getInt("RetCode");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (TextUtils.isEmpty(ErrMsg)) {
				ErrMsg = ResourceLookup.getString(DeviceInfo.getInstance().getContext(), "pay_network_unconnent");
			}

			LogUtils2.info("getChargeList失败" + json.toString());

			// Routes to the recharge or pay callback depending on is_from_cp.
			if (getInstance().is_from_cp) {
				if (rechargeCallback != null) {
					rechargeCallback.onRechargeResult(retCode, "", ErrMsg);
				}
			} else {
				if (payResultCallback != null) {
					payResultCallback.onPayResult(retCode, "", ErrMsg);
				}
			}
		}

		@Override
		public void dismissPD() {

		}

	}

	// 更换账号回调
	class AccountChangeListener implements NetworkCallback {

		/**
		 * Every callback reads sdkMain.handler, so this field has to be assigned before the
		 * request completes.
		 */
		SDKMain sdkMain;

		@Override
		public void onPreExecute() {

		}

		@Override
		public void onPostExeute(JSONObject json) {
			AccountChangeRsp resp = (AccountChangeRsp) AccountChangeRsp.decodeJson(AccountChangeRsp.class, json);
			if (resp != null && resp.getmHeader().RetCode == 0) {

				Cashier.instance().notifyAccountChanged(resp.getAccountInfo());

				if (resp.RechrTypeList != null)
					Cashier.instance().nofityChargeTypeInfo(resp.RechrTypeList);

				// The device id is reset on success and on a decoded failure, but not when the
				// response is undecodable or onError runs.
				DeviceIdUtils.reset();

				// Posts what 10081 once the account and recharge types are updated.
				sdkMain.handler.sendEmptyMessage(10081);
			} else {
				String errmsg = "";
				int retCode = -1;
				if (resp != null) {
					DeviceIdUtils.reset();
					errmsg = resp.getmHeader().ErrMsg;
					retCode = resp.getmHeader().RetCode;
					// Posts what 10082 with the server message and RetCode.
					Message message = MessageCreater.creatMessage(10082, errmsg, retCode, -1, "");
					sdkMain.handler.sendMessage(message);
				} else {
					errmsg = ResourceLookup.getString(DeviceInfo.getInstance().getContext(), "ipay_network_unconnent");
					Message message = MessageCreater.creatMessage(10082, errmsg, -1, -1, "");
					sdkMain.handler.sendMessage(message);
				}
			}
		}

		@Override
		public void dismissPD() {

		}

		@Override
		public void onError(JSONObject json) {
			String ErrMsg = "";
			try {
				ErrMsg = json.getString("ErrMsg");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (TextUtils.isEmpty(ErrMsg)) {
				ErrMsg = ResourceLookup.getString(DeviceInfo.getInstance().getContext(), "ipay_network_unconnent");
			}
			LogUtils2.info("切换账户失败" + json.toString());

			// Built by hand, so arg2 keeps the default 0, unlike MessageCreater, which sets -1.
			Message message = new Message();
			message.what = 10082;
			message.arg1 = -1;
			message.obj = ErrMsg;
			sdkMain.handler.sendMessage(message);
		}

	}

	/**
	 * Builds handler messages from a what code, a string obj and two int args; the url is put in a
	 * data Bundle under key url only when it is non-empty, so receivers must treat a missing key
	 * as no url.
	 */
	private static class MessageCreater {
		public static Message creatMessage(int what, String obj, int arg1, int arg2, String notifyurl) {
			Message message = new Message();
			message.what = what;
			message.obj = obj;
			message.arg1 = arg1;
			message.arg2 = arg2;
			if (!TextUtils.isEmpty(notifyurl)) {
				Bundle b = new Bundle();
				b.putString("url", notifyurl);
				message.setData(b);
			}
			return message;
		}
	}

}
