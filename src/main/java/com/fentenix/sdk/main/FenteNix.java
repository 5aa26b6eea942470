/*
 * Static entry point for the payment SDK. init checks its arguments, saves the screen orientation
 * and app id, gathers device and package data, then starts statistics through SdkBootstrap and
 * Analytics. startCharge and both startPay overloads validate their arguments and pass a shared
 * 500 ms repeat-click guard. They then configure the SDKMain singleton with the activity, the app
 * id saved by init and an order string before calling its charge or pay hub. appId is set only by
 * an init that passes validation, so earlier calls hand SDKMain the empty default.
 */
package com.fentenix.sdk.main;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.fentenix.DeviceInfo;
import com.fentenix.core.stats.SdkBootstrap;
import com.fentenix.core.model.AppInfo;
import com.fentenix.core.model.ExtraInfo;
import com.fentenix.core.model.RequestHeader;
import com.fentenix.interfaces.authentactor.AccountBean;
import com.fentenix.interfaces.callback.IPayRechargeCallback;
import com.fentenix.interfaces.callback.IPayResultCallback;
import com.fentenix.interfaces.network.framwork.ABSHeader;
import com.fentenix.utils.Analytics;
import com.fentenix.utils.ChannelUtils;
import com.fentenix.utils.DeviceIdUtils;
import com.fentenix.utils.LogUtils2;

/**
 * <p/>
 * 支付SDK类，开放全部对外接口，通过该类实现各项操作
 * <p/>
 * 
 */
public class FenteNix {

	/**
	 *支付成功
	 */
	public static final int PAY_SUCCESS = 0;
	/**
	 *支付取消
	 */
	public static final int PAY_CANCEL = 2;
	/**
	 *支付失败
	 */
	public static final int PAY_ERROR = 3;
	/**
	 *支付处理中
	 */
	public static final int PAY_ING = 4;
	/**
	 *支付失败默认未充值
	 */
	public static final int PAY_FAIL_DEFAULT = 999;
	
	/**
	 ** *****************横屏*************************
	 */
	public static final int LANDSCAPE = 0;

	/**
	 ** ****************竖屏**************************
	 */
	public static final int PORTRAIT = 1;
	
	/**
	 ** ****************根据横竖屏重力感应自动切换**************************
	 */
	public static final int SENSOR_LANDSCAPE = 6;
	
	/**
	 * 从init传入的appid
	 */
	private static String appId = "";
	
	/**
	 * 防重复点击,上一次点击时间
	 */
	private static long lastClickTime =0;

	/**
	 * 初始化SDK参数
	 *
	 * @param activity
	 *            调用SDK的Activity
	 * @param screenOrientation
	 *            SDK UI界面父类Activity切换横竖屏的标识
	 * @param appId
	 *            应用标识，由平台分配
	 */
	public static void init(Activity activity, int screenOrientation,
			String appId) {

		LogUtils2.info("开始调用应用init接口!!");
		// 1.参数合法性判断
		if (activity == null) {
			LogUtils2.error("Activity is null ");
			return;
		}
		// Only 0, 1 and 6 are accepted; they equal Android's ActivityInfo
		// SCREEN_ORIENTATION_LANDSCAPE, PORTRAIT and SENSOR_LANDSCAPE values. Any other value
		// shows a toast and leaves the SDK uninitialised.
		if ((screenOrientation != FenteNix.LANDSCAPE)&&(screenOrientation != FenteNix.PORTRAIT)&&(screenOrientation != FenteNix.SENSOR_LANDSCAPE)) {
			Toast.makeText(activity, "param screenType is 0 、 1 、6",
					Toast.LENGTH_LONG).show();
			return;
		}
		if (TextUtils.isEmpty(appId)) {
			Toast.makeText(activity, "appId is null ", Toast.LENGTH_LONG)
					.show();
			return;
		}

		// 2.cache screen
		try {
			// Saves the orientation under "mark_landscape" in the private "fentenix_config"
			// preferences. commit writes synchronously, and a failure is only logged, so init
			// carries on.
			SharedPreferences sharedPrefences = activity
					.getSharedPreferences("fentenix_config",
							Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPrefences.edit();
			editor.putInt("mark_landscape", screenOrientation);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils2.error("screenType saved to sharedPrefences failed。"
					+ e.toString());
		}

		// 3.cache appId，实例化，统计
		DeviceInfo.getInstance().setContext(activity.getApplicationContext());
		// startCharge and startPay read this static copy when calling SDKMain.init; DeviceInfo
		// keeps its own copy for its own use.
		FenteNix.appId = appId;
		DeviceInfo.getInstance().appId = appId;
		// The header carries SDK version constants, the device id, this app id, the device type
		// "phone" and the platform id for SdkBootstrap.
		RequestHeader header = new RequestHeader(ABSHeader.Version,
				ABSHeader.Version_SDK, DeviceIdUtils.getDeviceId(activity), appId, "phone",
				ABSHeader.PlatID);
		AppInfo appInfo = null;

		PackageManager packageManager = activity.getPackageManager();

		try {
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(activity.getPackageName(), 0);

			PackageInfo packageInfo = packageManager.getPackageInfo(
					activity.getPackageName(), 0);
			String firstInstallTime = "";

			// PackageInfo.firstInstallTime exists from API level 9, so older devices report an
			// empty string.
			if (Build.VERSION.SDK_INT > 8) {
				firstInstallTime = packageInfo.firstInstallTime + "";
			}

			appInfo = new AppInfo(applicationInfo.name, applicationInfo.packageName,
					packageInfo.versionCode + "", firstInstallTime, "");
		} catch (PackageManager.NameNotFoundException e) {
			// A failed package lookup is not fatal; SdkBootstrap.init then receives a null
			// AppInfo.
			appInfo = null;
			e.printStackTrace();
			LogUtils2.error("statistics package name not found");
		}

		// SdkBootstrap.init receives the header and app data before the analytics session opens
		// and the "init" event is logged, and SdkBootstrap.start runs last.
		SdkBootstrap.init(activity, header, appInfo, new ExtraInfo("N/A", "N/A",
				"N/A", "N/A", "N/A", "N/A"));
		Analytics.startSession();
		Analytics.onEvent("init", null);
		SdkBootstrap.start();

	}

	/**
	 * 自定义渠道ID (非必填)
	 *
	 * @param activity
	 *            调用SDK的Activity
	 * @param channelId
	 *            渠道标识
	 */

	public static void setChannelID(Activity activity, String channelId) {
		// A null activity is ignored without any message; channelId is passed on without checks.
		if (activity != null)
			ChannelUtils.setChannelId(activity, channelId);
	}

	/**************************************************
	 * 充值接口
	 * 
	 * @param activity
	 *            调用SDK的Activity
	 * @param accountBean
	 *            用户账户信息
     * @param rechargeCallback
     * 			  调用充值接口的callback回调
	 **************************************************/

	public static void startCharge(Activity activity, AccountBean accountBean,
			IPayRechargeCallback rechargeCallback) {
		// 1、参数合法性校验
		if (activity == null) {
			// None of these failed checks calls rechargeCallback; they are reported only through
			// toasts and logs.
			LogUtils2.error("Activity is null ");
			return;
		}
		if (accountBean == null) {
			Toast.makeText(activity, "accountBean is null ", Toast.LENGTH_SHORT)
					.show();
			LogUtils2.debug("accountBean 账户信息不能为空");
			return;
		}
		if (rechargeCallback == null) {
			Toast.makeText(activity, "IPayResultCallback is null ",
					Toast.LENGTH_SHORT).show();
			LogUtils2.debug("startPay 回调地址不能为空");
			return;
		}

		// 2、防重复点击
		if (checkRepeatClick()) {
			// 3、调用充值
			LogUtils2.info("开始充值");
			// An empty order string is passed, and is_from_cp = true marks the charge path. The
			// callback is set before onPreCallChargeHub so it is already in place when the hub
			// starts.
			SDKMain.getInstance().init(activity, appId, "");
			SDKMain.getInstance().setRechargeCallback(rechargeCallback);
			SDKMain.getInstance().is_from_cp = true;
			SDKMain.getInstance().onPreCallChargeHub(accountBean);
			Analytics.refreshSession();
			Analytics.onEvent("cashier_click_recharge_outside", null);
		} else {
			// A rejected repeat is only logged; unlike startPay, the caller's callback is not
			// told.
			LogUtils2.debug("请勿重复提交！");
		}
	}

	/**
	 * 防重复点击,判断与前次点击的间隔是否超过0.5秒
	 * @return 可以继续处理时返回true
	 */
	public static boolean checkRepeatClick(){
		// Accepts a call when none has been accepted yet, or when the last accepted one was more
		// than 500 ms ago; a refused call leaves lastClickTime unchanged. Example: a call accepted
		// at 1000 means one at 1300 (gap 300) is refused and one at 1600 (gap 600) is accepted and
		// becomes the new reference. Math.abs means a clock that moves back by over 500 ms also
		// passes. All three entry points share this timer.
		boolean checkResult = true;
		long currentTime=System.currentTimeMillis();
		if(lastClickTime==0){
			lastClickTime=currentTime;
		}else{
			LogUtils2.debug("---time:"+currentTime);
			if((Math.abs(currentTime-lastClickTime))>500){
				lastClickTime=currentTime;
			}else{
				checkResult=false;
			}
		}
		return checkResult;
	}

	/**************************************************
	 * 支付方法
	 * 
	 * @param activity
	 *            调用SDK的Activity
	 * @param CpOrder
	 *            AppServer返回的待支付CpOrder
	 * @param payResultCallback
	 *            调用交易接口的callback回调
     * @param accountBean
     *            用户账户信息
	 **************************************************/

	public static void startPay(Activity activity, String CpOrder,
			AccountBean accountBean, IPayResultCallback payResultCallback) {
		// 1、参数合法性校验
		if (activity == null) {
			LogUtils2.error("Activity is null ");
			return;
		}
		// An empty order is reported as PAY_ERROR through the callback when one is given; this
		// happens before the callback null check below.
		if (TextUtils.isEmpty(CpOrder)) {
			if (payResultCallback != null)
				payResultCallback.onPayResult(PAY_ERROR, "", "param 参数不能为空");
			LogUtils2.debug("startPay paramUrl 参数不能为空");
			return;
		}
		LogUtils2.debug("CpOrder :" + CpOrder);
		if (accountBean == null) {
			Toast.makeText(activity, "accountBean is null ", Toast.LENGTH_SHORT)
					.show();
			LogUtils2.debug("accountBean 账户信息不能为空");
			return;
		}
		if (payResultCallback == null) {
			Toast.makeText(activity, "IPayResultCallback is null ",
					Toast.LENGTH_SHORT).show();
			LogUtils2.debug("startPay 回调地址不能为空");
			return;
		}

		// 2、防重复点击
		if (checkRepeatClick()) {
			// 3、调用支付
			LogUtils2.info("开始提交");
			// CpOrder travels to SDKMain with the app id saved by init, and is_from_cp = false
			// selects the pay path.
			SDKMain.getInstance().init(activity, appId, CpOrder);
			SDKMain.getInstance().setPayResultCallback(payResultCallback);
			SDKMain.getInstance().is_from_cp = false;
			SDKMain.getInstance().onPreCallPayHub(accountBean);
			Analytics.refreshSession();
			Analytics.onEvent("call_startpay", null);
		} else {
			// A second call within 500 ms of the last accepted one is reported to the caller as
			// PAY_ERROR.
			payResultCallback.onPayResult(PAY_ERROR, "", "请勿重复提交");
		}
	}

	/**
	 * 支付方法，不传账户信息
	 * 
	 * @param activity
	 *            调用SDK的Activity
	 * @param paramUrl
	 *            支付参数
	 * @param payResultCallback
	 *            调用交易接口的callback回调
	 **************************************************/

	public static void startPay(Activity activity, String paramUrl,
			IPayResultCallback payResultCallback) {
		// 1、参数合法性校验
		if (activity == null) {
			LogUtils2.error("Activity is null ");
			return;
		}
		// Unlike the other overload, there is no account check, and the error message here names
		// paramUrl.
		if (TextUtils.isEmpty(paramUrl)) {
			if (payResultCallback != null)
				payResultCallback.onPayResult(PAY_ERROR, "",
						"startPay paramUrl 参数不能为空");
			LogUtils2.debug("startPay paramUrl 参数不能为空");
			return;
		}
		LogUtils2.debug("CpOrder :" + paramUrl);

		if (payResultCallback == null) {
			Toast.makeText(activity, "startPay -- IPayResultCallback is null ",
					Toast.LENGTH_SHORT).show();
			LogUtils2.debug("startPay 回调地址不能为空");
			return;
		}

		// 2、防重复点击
		if (checkRepeatClick()) {
			// 3、调用支付
			LogUtils2.info("开始提交");
			SDKMain.getInstance().init(activity, appId, paramUrl);
			SDKMain.getInstance().setPayResultCallback(payResultCallback);
			SDKMain.getInstance().is_from_cp = false;

			// No account was supplied, so the pay hub receives null instead of an AccountBean.
			SDKMain.getInstance().onPreCallPayHub(null);
			Analytics.refreshSession();
			Analytics.onEvent("call_startpay", null);
		} else {
			payResultCallback.onPayResult(PAY_ERROR, "", "请勿重复提交");
		}
	}

}
