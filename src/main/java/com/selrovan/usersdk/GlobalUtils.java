/*
 * Static helpers shared by the user SDK. They read app credentials from YYHSDKAPI.cpInfo, with 0
 * or empty-string defaults while it is null, and read device identifiers. They set screen
 * orientation and dialog size, show toasts and one shared loading dialog, append timestamped lines
 * to a file only in debug mode, and copy a server AccountResponse into an Account.
 */
package com.selrovan.usersdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.telmevia.sdk.YYHSDKAPI;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GlobalUtils {
	private static LoadingDialog loadingDialog;

	public static String getChannel(Context context) {
		return ChannelUtils.getChannel(context);
	}

	public static int getLoginId() {
		// Each credential getter returns 0 or "" while cpInfo is unset, so callers cannot tell
		// missing configuration from an empty value.
		return YYHSDKAPI.cpInfo == null ? 0 : YYHSDKAPI.cpInfo.loginId;
	}
	
	public static String getLoginKey() {
		return YYHSDKAPI.cpInfo == null ? "" : YYHSDKAPI.cpInfo.loginKey;
	}
	
	public static String getAppid() {
		return YYHSDKAPI.cpInfo == null ? "" : YYHSDKAPI.cpInfo.appid;
	}

	public static String getPrivateKey() {
		return YYHSDKAPI.cpInfo == null ? "" : YYHSDKAPI.cpInfo.privateKey;
	}

	public static String getPublicKey() {
		return YYHSDKAPI.cpInfo == null ? "" : YYHSDKAPI.cpInfo.publicKey;
	}

	public static String getSDKVersionName() {
		// Returned as a literal, not read from BuildConfig.VERSION_NAME; both currently hold the
		// same text.
		return "7.5.1";
	}

	public static int getSDKType(){
		return YYHSDKAPI.sdkType;
	}

	/**
	 * deviceId always starts empty, so the TelephonyManager branch always runs; the result may be
	 * null, as it is when the phone-state permission refuses it.
	 */
	static String getDeviceId(Context context) {
		String deviceId = "";
		if(TextUtils.isEmpty(deviceId)) {
			TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				// getDeviceId throws SecurityException when the phone-state permission is missing;
				// that case becomes null.
				deviceId = tm.getDeviceId();
			} catch (SecurityException e) {
				deviceId = null;
			}
		}
		return deviceId;
	}

	@SuppressLint("MissingPermission")
    static String getMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context
			.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	/**
	 * Builds 15 characters: "35" followed by thirteen digits, each the length of one Build field
	 * modulo 10. For example a 6-character BRAND gives 6 and a 12-character MODEL gives 2. Devices
	 * with the same build values get the same result.
	 */
	static String generateDeviceId() {
		// 生成新的DeviceID
		StringBuilder deviceID = new StringBuilder();
		deviceID.append("35"); // we make this look like a valid IMEI

		deviceID.append(Build.BOARD.length() % 10);
		deviceID.append(Build.BRAND.length() % 10);
		deviceID.append(Build.CPU_ABI.length() % 10);
		deviceID.append(Build.DEVICE.length() % 10);
		deviceID.append(Build.DISPLAY.length() % 10);
		deviceID.append(Build.HOST.length() % 10);
		deviceID.append(Build.ID.length() % 10);
		deviceID.append(Build.MANUFACTURER.length() % 10);
		deviceID.append(Build.MODEL.length() % 10);
		deviceID.append(Build.PRODUCT.length() % 10);
		deviceID.append(Build.TAGS.length() % 10);
		deviceID.append(Build.TYPE.length() % 10);
		deviceID.append(Build.USER.length() % 10); // 13 digits

		return deviceID.toString();
	}

	/**
	 * 根据具体的方向设置屏幕方向.
	 */
	@TargetApi(9)
	public static void setScreenOrientation(Activity context, int orientation) {
		// Only SCREEN_ORIENTATION_LANDSCAPE gives sensor landscape; every other value, including
		// unspecified, gives sensor portrait.
		if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setSensorLandscape(context);
		} else {
			setSensorPortrait(context);
		}
	}

	/**
	 * 设置竖屏时方向
	 */
	@TargetApi(9)
	static void setSensorPortrait(Activity context) {
		// The sensor variants need API 9; older releases get the fixed orientation.
		if (Build.VERSION.SDK_INT >= 9)
			context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		else
			context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * 设置横屏时方向
	 */
	@TargetApi(9)
	static void setSensorLandscape(Activity context) {
		if (Build.VERSION.SDK_INT >= 9)
			context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		else
			context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	/**
	 * 设置Dialog宽度为屏幕90%
	 */
	static void setDialogWidthNinetyPercent(Activity context) {
		Display display = context.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams layoutParams = context.getWindow().getAttributes();
		// A 1080-pixel-wide display gives width 972; height and other attributes are left as they
		// were.
		layoutParams.width = (int) (display.getWidth() * 0.9);
		context.getWindow().setAttributes(layoutParams);
		context.getWindow().setGravity(Gravity.CENTER_VERTICAL);
	}

	/**
	 * 设置Dialog大小
	 * 
	 * @param context
	 *            当前activity
	 * @param heightRatios
	 *            高度与全屏的比值
	 * @param widthRatios
	 *            宽度与全屏比值
	 */
	static WindowManager.LayoutParams setDialogSize(Activity context, double heightRatios,
			double widthRatios) {
		Display display = context.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams layoutParams = context.getWindow().getAttributes();
		// Ratios are fractions of the display: 0.5 on a 1920-pixel height gives 960; the casts
		// truncate.
		int height = (int) (display.getHeight() * heightRatios);
		layoutParams.width = (int) (display.getWidth() * widthRatios);
		layoutParams.height = height;
		context.getWindow().setAttributes(layoutParams);
		context.getWindow().setGravity(Gravity.CENTER_VERTICAL);

		return layoutParams;
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/** 根据手机的分辨率将dp单位 转成为 px(像素) */
	static int dpToPx(Context context, int dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds half away from zero: 3 dp at density 1.5 is 4.5 + 0.5 = 5, and -3 dp is -4.5 -
		// 0.5 = -5.
		return (int) (dpValue * scale + 0.5f * (dpValue >= 0 ? 1 : -1));
	}

	static void writeDebugLog(String text) {
		if (!AccountManager.isDebugModel()) {
			return;
		}
		// The trailing space in the pattern separates the timestamp from the text.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
		// Writes to a fixed file at the external storage root; creation and write failures only
		// print a stack trace.
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/game_sdk.txt";
		File file = new File(path);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(file, "rw");
			// Seeking to the current length makes each write append.
			raf.seek(raf.length());
			StringBuilder sb = new StringBuilder();
			sb.append(DateFormat.format(format.toPattern(), System.currentTimeMillis()));
			sb.append(text);
			sb.append("\n");
			raf.write(sb.toString().getBytes("utf-8"));
			raf.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	static void showLoading(String msg, Context context) {
		// A null context returns before the previous dialog is touched; otherwise the old one is
		// dismissed so only one is held in loadingDialog.
		if(context == null) return;

		dismissLoading();
		loadingDialog = new LoadingDialog(context);
		loadingDialog.setMessage(msg);
		loadingDialog.show();
	}

	static void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
	
	/**
	 * Returns null for a null response; accountItem.account must then be non-null. A non-empty
	 * password argument wins over the server's, loginTime is set to now, and openName, loginWay
	 * and sessionId are not copied.
	 */
	static Account buildAccount(AccountResponse accountItem, String password) {
		if(accountItem == null)
			return null;
		
		Account a = new Account();
		a.userName = accountItem.account.userName;
		a.userId = accountItem.account.userId;
        a.accountType = accountItem.account.accountType;
        a.accountProperty = accountItem.account.accountProperty;
        a.password = TextUtils.isEmpty(password) ? accountItem.account.password : password;
        a.avatarUrl = accountItem.account.avatarUrl;
        a.loginTime = System.currentTimeMillis();
        a.ticket = accountItem.account.ticket;
        a.token = accountItem.account.token;
        a.phone = accountItem.account.phone;

		a.nickName = accountItem.account.nickName;
		a.state = accountItem.account.state;
		a.actived = accountItem.account.actived;
		a.salt = accountItem.account.salt;

		//实名认证
		a.name=accountItem.account.name;
		a.idcard=accountItem.account.idcard;
		return a;
	}

	@SuppressLint("SimpleDateFormat")
	public static String getLocalTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String strDate = formatter.format(curDate);
		System.out.println(strDate);
		return strDate;
	}

	public static int getStatusBarHeight(Context context){
		// 通过反射读取系统内部的状态栏高度资源
		try {
			// Reads a framework internal dimension by reflection; any failure logs and returns 0,
			// so callers must treat 0 as unknown.
			Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
			Object dimenInstance = dimenClass.newInstance();
			int resId = Integer.parseInt(dimenClass.getField("status_bar_height").get(dimenInstance).toString());
			return context.getResources().getDimensionPixelSize(resId);
		} catch (Exception e) {
			LogUtils.e("get status bar height fail");
			e.printStackTrace();
			return 0;
		}
	}

	/*
	是否为demo应用
	 */
	public static boolean isDemoApp(Context context){
		String packageName=context.getPackageName();
		// Compares the package name case-insensitively against two fixed demo package names.
		return "com.sdkdemo.yyh".equalsIgnoreCase(packageName)
				||"com.singlesdk.yyh".equalsIgnoreCase(packageName);
	}
}
