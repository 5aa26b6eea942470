/*
 * Runs one WeChat payment through WechatPayPlugin. onCreate reads the PayInfoBean that
 * WeixinPayHandler put in the intent, registers this activity as the result receiver and hands the
 * pay parameter to the plugin. onBramelioTransResult maps the plugin's response code onto
 * WeixinPayHandler's static callback and finishes. Code 00 is success and 02 is cancel, while any
 * other code or a null response is a failure with code 1.
 */
package com.fentenix.pay.channel.weixinpay;

import android.os.Bundle;

import com.fentenix.interfaces.activity.BaseActivity;
import com.fentenix.interfaces.bean.PayInfoBean;
import com.fentenix.interfaces.paycode.PayRetCode;
import com.fentenix.utils.LogUtils2;
import com.bramelio.wechatpay.plugin.api.WechatPayPlugin;
import com.bramelio.wechatpay.plugin.manager.route.dto.ResponseParams;
import com.bramelio.wechatpay.plugin.manager.route.impl.ReceivePayResult;

public class NowWeixinActivity extends BaseActivity implements
		ReceivePayResult {
	private PayInfoBean payInfo;
	private static final String logTag = NowWeixinActivity.class
			.getSimpleName();
	private WechatPayPlugin payPlugin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		payInfo = (PayInfoBean) getIntent().getSerializableExtra(
				WeixinPayHandler.TAG);

		payPlugin = WechatPayPlugin.getInstance().init(this);
		LogUtils2.info("支付参数：" + payInfo.getPayParam());
		LogUtils2.info(":============");
		// The receiver is set before pay so the result reaches onBramelioTransResult.
		payPlugin.setCallResultReceiver(this).pay(payInfo.getPayParam());
	}

	@Override
	public void onBramelioTransResult(final ResponseParams responseParams) {
		String respCode = "";
		// The default text is what the failure callback shows when the response is null.
		String respMsg = "支付失败";
		String errorCode = "";
		LogUtils2.info("---支付回调---");
		if (null != responseParams) {
			respCode = responseParams.respCode;
			respMsg = responseParams.respMsg;
			// 支付成功！
			if (respCode.equalsIgnoreCase("00")) {

				WeixinPayHandler.mCallback.onPaySuccess(payInfo.getOrderID(),payInfo.getView_Schema());

			}
			// 用户中途取消支付操作
			else if (respCode.equalsIgnoreCase("02")) {
				WeixinPayHandler.mCallback.onPayCancel(PayRetCode.PAY_CANCEL);
				LogUtils2.info("PayActivity", "onActivityResult()",
						"user cancel pay");
			}
			// 其他状态为支付失败！
			else {
				WeixinPayHandler.mCallback.onPayFail(payInfo.getOrderID(),
						1, respMsg,payInfo.getView_Schema());
				LogUtils2.info("支付失败：" + respMsg + "errorCode:" + errorCode);
			}
		} else {
			LogUtils2.info("PayActivity", "onActivityResult()", "支付返回  ResponseParams is null ");
			WeixinPayHandler.mCallback.onPayFail(payInfo.getOrderID(),
					1, respMsg,payInfo.getView_Schema());
		}

		// The activity finishes in every branch, so one result closes it.
		finish();
	}

}
