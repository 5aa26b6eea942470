/*
 * Base for payment screens that receive SDK results as Handler messages and turn them into
 * dialogs, toasts, screen refreshes or callbacks. Each screen registers its own handler with
 * SDKMain on create and again on resume, so the screen most recently shown gets the messages. The
 * handler reads arg1 as a result code, arg2 as a sub-code and obj as a message, and routes first
 * on arg1 and then on msg.what. Final results go to SDKMain through onPayResultCallcak or
 * onRechargeResultCallcak, which then call finishFullPyaHub. resultReceived and url belong to each
 * instance, while pendingResume is shared by every screen.
 */
package com.fentenix.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.fentenix.interfaces.activity.ActivityManager;
import com.fentenix.interfaces.activity.BaseActivity;
import com.fentenix.interfaces.bean.ViewInfoCache;
import com.fentenix.interfaces.bean.cashier.Cashier;
import com.fentenix.interfaces.confighelper.PreferencesHelper;
import com.fentenix.sdk.main.FenteNix;
import com.fentenix.sdk.main.SDKMain;
import com.fentenix.ui.activity.normalpay.ChargeActivity;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.utils.LogUtils2;

import java.math.BigDecimal;
import java.util.HashMap;

@SuppressLint("HandlerLeak")
public abstract class PayBaseActivity extends BaseActivity  {

	private final String TAG = PayBaseActivity.class.getSimpleName();

	private String url = "";

	PreferencesHelper preferencesHelper;
	
	/**
	 * Bound to the looper of the thread that builds the activity, so handleMessage runs on that
	 * thread.
	 */
	protected PayHandler handler = new PayHandler(Looper.myLooper());

	/**
	 * Set to true only by message 10094, and later messages use it to decide whether to report
	 * success.
	 */
	private boolean resultReceived = false;

	/**
	 * Static, so a flag set while one screen is active makes whichever subclass resumes next
	 * refresh its state once.
	 */
	private static boolean pendingResume = false;

	// 刷新具体页面的支付的状态
	protected abstract void refreshPayState();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		preferencesHelper = new PreferencesHelper(this);
		SDKMain.getInstance().setHandler(handler);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Registers again because another payment screen may have replaced the handler while this
		// one was in the background.
		SDKMain.getInstance().setHandler(handler);

		if (pendingResume) {
			refreshPayState();
			pendingResume = false;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		LogUtils2.info("requestCode:" + requestCode);
		// Refreshes after every child activity returns, whatever the request or result code.
		refreshPayState();
	}

	//联系客服
	public void serviceCenter() {
		Intent intent = new Intent(this, ServiceCenterActivity.class);
		startActivity(intent);
	}
	
	protected static void checkUrl(String url){
		if(TextUtils.isEmpty(url))
			return;
	}

	@Override
	protected void onDestroy() {
		// The url is cleared only when a result arrived; otherwise it stays on this instance until
		// destruction.
		if (resultReceived) {
			url = "";
		}

		SDKMain.getInstance().is_from_cp = false;
		super.onDestroy();
	}

	// 已收到支付结果时通知CP
	private void callbackIfResultReceived() {
		if (resultReceived) {
			onPayResultCallcak(FenteNix.PAY_SUCCESS, SDKMain.getInstance().getAppRespSign(), "");
		}
	}

	private void handlerSpecialCode(int code, String errMsg) {
		LogUtils2.info("handleSpecialCode()   code:" + code);
		LogUtils2.info("handleSpecialCode() errMsg:" + errMsg);
		// The dialog codes show errMsg, and on confirm either close the hub when the user status
		// is "T" or fetch the SMS code and report success if a result already arrived.
		switch (code) {
		case 340:
		case 341:
		case 342:
		case 343:
		case 344:
		case 6250:
		case 6251:
		case 6252:
		case 6253:
		case 6254:
		case 6255: {
			new CommonDialog.Builder(this).setTitle("提示").setMessage(errMsg)
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						public final void onClick(DialogInterface dialog, int which) {
							if (SDKMain.getInstance().getUserStatus().equals("T")) {
								finishFullPyaHub();
							} else {
								ViewInfoCache.getInstance().getSmsCode();
								callbackIfResultReceived();
							}
							dialog.dismiss();
							dialog.cancel();
						}
					}).show();
			return;
		}
		// These codes are deliberately absorbed with no dialog or toast.
		case 350:
		case 6410:
			return;
		case 351:
		case 6411:
			return;
		case 6903:
			refreshPayState();
			return;
		// Opens the recharge screen without finishing this one.
		case 9876: {
			Intent intent = new Intent();
			intent.setClass(this, ChargeActivity.class);
			startActivity(intent);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 消息机制
	 * */	@SuppressLint("HandlerLeak")
	final class PayHandler extends Handler {
		public PayHandler(Looper looper) {
			super(looper);
		}

		@Override
		public final void handleMessage(final Message msg) {
			final int code = msg.arg1;
			final int subCode = msg.arg2;
			final String errMsg = (String) msg.obj;
			Bundle bundle = msg.getData();
			// The url is replaced only by a non-empty value, so a url from an earlier message is
			// kept.
			if ((bundle != null) && (!TextUtils.isEmpty(bundle.getString("url")))) {
				url = bundle.getString("url");
			}
			// Codes 2010 and 2020 take priority over msg.what and end in a blocking dialog.
			switch (code) {
			case 2010:
			case 2020:
				showResultDialog(errMsg, code);
				return;
			}
			;
			switch (msg.what) {
			case 10081: {
				// Marks a refresh for the next onResume as well as refreshing now, in case the
				// state changes again while the screen is in the background.
				pendingResume = true;
				refreshPayState();
				if (resultReceived) {
					onPayResultCallcak(FenteNix.PAY_SUCCESS, SDKMain.getInstance().getAppRespSign(), "");
				}
				break;
			}
			case 10082: {
				refreshPayState();
				if (resultReceived) {
					onPayResultCallcak(FenteNix.PAY_SUCCESS, SDKMain.getInstance().getAppRespSign(), "");
				} else {
					ErrorWrapper.init(PayBaseActivity.this).onWrapper(code, errMsg);
				}
				break;
			}
			case 10091:
			case 10097:
			case 10099:
				ErrorWrapper.init(PayBaseActivity.this).onWrapper(code, errMsg);
				break;
			case 10093:
			case 10106:
			{
				SDKMain.getInstance().on512Call(PayBaseActivity.this, errMsg);
				break;
			}
			case 10094:
			{
				// Once set, the flag makes later 10081, 10082, 10096 and 10098 messages report
				// success too.
				resultReceived = true;
				if (subCode == 0) {
					checkUrl(url);
					// With sub-code 0 the raw arg1 value is reported as the result code, not
					// PAY_SUCCESS.
					onPayResultCallcak(code, SDKMain.getInstance().getAppRespSign(), "");
				} else {
					ViewInfoCache.getInstance().getSmsCode();
					callbackIfResultReceived();
				}
				break;
			}
			case 10095:
				// Codes in this list go to handlerSpecialCode, and any other code becomes a toast.
				// The list repeats some values, and unlike the 10101 list it has no 9876 or 6900.
				if (code != 123 && code != 6903 && code != 6420 && code != 6421 && code != 6251 && code != 6254
						&& code != 6252 && code != 6255 && code != 6253 && code != 338 && code != 339 && code != 6251
						&& code != 6254 && code != 6252 && code != 6255 && code != 6253 && code != 6410 && code != -1010
						&& code != 6411)
				{
					ErrorWrapper.init(PayBaseActivity.this).onWrapper(code, errMsg);
					break;
				}else{
					handlerSpecialCode(code, errMsg);
					break;
				}
			case 10096: {
				pendingResume = true;
				refreshPayState();
				if (resultReceived) {
					checkUrl(url);
					onPayResultCallcak(FenteNix.PAY_SUCCESS, SDKMain.getInstance().getAppRespSign(), "");
				}
				break;
			}
			case 10098: {
				if (resultReceived) {
					onPayResultCallcak(FenteNix.PAY_SUCCESS, SDKMain.getInstance().getAppRespSign(), "");
				}
				break;
			}
			case 10101:
			{
				if (subCode != 0) {
					ViewInfoCache.getInstance().getSmsCode();
					callbackIfResultReceived();
				} else {
					if (code != 123 && code != 9876 && code != 6903 && code != 6420 && code != 6421&& code != 6900
							&& code !=6251 && code != 6254 && code != 6252 && code != 6255 && code != 6253
							&& code != 338 && code != 339 && code != 6251 && code != 6254 && code != 6252
							&& code != 6255 && code != 6253 && code != 6410 && code != -1010 && code != 6411)
					{
						ErrorWrapper.init(PayBaseActivity.this).onWrapper(code, errMsg);
					}else{
						handlerSpecialCode(code, errMsg);
					}
				}
				break;
			}
			case 10103:
			{
				// A recharge succeeded: the screens go back to the pay hub before the CP or the
				// user is told.
				ActivityManager.getInstance().finishToPayHub();
				refreshPayState();

				if (SDKMain.getInstance().is_from_cp) {

					HashMap<String, String> mapString = new HashMap<String, String>();
					mapString.put("msg", "0");

					BigDecimal bigDecimal=new BigDecimal(Cashier.instance().getBalance());
					// The balance is divided by ten and given one decimal place, so a balance of
					// 125 becomes "12.5".
					String score = bigDecimal.divide(new BigDecimal(10)).setScale(1).toString();

					onRechargeResultCallcak(FenteNix.PAY_SUCCESS, score, "充值成功!");
				} else {
					showToastAtCenter("充值成功");

				}

				break;
			}
			case 10104: {
				showToastAtCenter(errMsg);
				finish();
				break;
			}
			case 20094:{
				// Reports result code 4 with no sign or message.
				onPayResultCallcak(4, "", "");
				break;
			}
			default: {
				// Any message not routed above is shown as a toast unless its code is 0.
				if (0 != code) {
					ErrorWrapper.init(PayBaseActivity.this).onWrapper(code, errMsg);
				}
				break;
			}
			}
		}
	}

	/**
	 * 弹出结果提示框，确认后通知CP
	 */
	protected final void showResultDialog(String result, final int resultCode) {
		// Cannot be cancelled, so the CP is notified only when the user presses the button, and it
		// receives the dialog text as the result info.
		new CommonDialog.Builder(this).setMessage(result).setTitle("提  示").setCancelable(false)
				.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
					public final void onClick(final DialogInterface dialog, final int which) {
						onPayResultCallcak(resultCode, "", result);
					}
				}).show();
	}

	public void onPayResultCallcak(int code, String signMsg, String resultInfo) {
		SDKMain.getInstance().onPayResultCallcak(code, signMsg,resultInfo);
		finishFullPyaHub();
	}

	public void onRechargeResultCallcak(int code, String signMsg, String resultInfo) {
		SDKMain.getInstance().onRechargeResultCallcak(code, signMsg,resultInfo);
		finishFullPyaHub();
	}

}
