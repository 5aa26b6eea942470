/*
 * Starts a payment the way a game does and builds the PayHubActivity that the SDK launches. It
 * then runs each pay channel in turn against the server StandInServer installs, checking the
 * single answer each channel gives a recording PayCallback. The test walks the channels in
 * sequence, so answer() must empty the list after every channel. Robolectric does not launch
 * started activities, so each channel's activity is built by hand from the Intent the previous one
 * started. Any activity result is handed back to the caller with receiveResult.
 */
package com.fentenix.pay.channel;

import static com.sdkdemo.yyh.DemoRun.find;
import static com.sdkdemo.yyh.DemoRun.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.fentenix.interfaces.bean.PayInfoBean;
import com.fentenix.interfaces.callback.IPayResultCallback;
import com.fentenix.interfaces.callback.PayCallback;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.interfaces.network.protocol.schemas.View_Schema;
import com.fentenix.pay.channel.gamepay.GamepayActivity;
import com.fentenix.pay.channel.tenpay.wap.TenpayWapPayActivity;
import com.fentenix.pay.channel.tenpay.wap.WebActivity;
import com.fentenix.pay.channel.unionpay.UpPayResultActivity;
import com.fentenix.pay.channel.weixinpay.NowWeixinActivity;
import com.fentenix.pay.channel.weixinpay.WeixinPayHandler;
import com.fentenix.pay.channel.weixinpay.WeixinWapPayActivity;
import com.fentenix.sdk.main.FenteNix;
import com.fentenix.sdk.main.SDKMain;
import com.fentenix.ui.activity.normalpay.PayHubActivity;
import com.fentenix.ui.widget.CommonDialog;
import com.sdkdemo.stub.StandInServer;
import com.telmevia.sdk.CPInfo;
import com.telmevia.sdk.PayParams;
import com.telmevia.sdk.YYHSDKAPI;
import com.unionpay.uppay.PayActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Every channel takes the cashier's order to the stand-in server and hands the unpaid answer of
 * its outside SDK (or the user's leaving) back to the PayCallback as a failure or a cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class PayChannelsTest {
	private StandInServer server;
	private PayHubActivity hub;
	/**
	 * Each callback appends one tagged string such as "fail 4000"; answer() requires exactly one
	 * per step.
	 */
	private final List<String> answers = new ArrayList<String>();

	/**
	 * onPaying, update, updateOrderID and OnorderSuccess record nothing, so only end results are
	 * counted.
	 */
	private final PayCallback recorder = new PayCallback() {
		public void onPaying(String transId, View_Schema viewSchema) {
		}

		public void onPaySuccess(String transId, View_Schema viewSchema) {
			answers.add("success");
		}

		public void onPayFail(String transId, int errCode, String errMsg, View_Schema viewSchema) {
			answers.add("fail " + errCode);
		}

		public void onPayCancel(int errCode) {
			answers.add("cancel " + errCode);
		}

		public void onQueryPrev(String transId, Paytype_Schema payChl, int stat, String errMsg) {
			answers.add("query " + stat);
		}

		public void update(int ignoreLast) {
		}

		public void onOrderFail(String transId, int errCode, String errMsg, Object... obj) {
			answers.add("order failed " + errCode);
		}

		public void updateOrderID(String curOrderID) {
		}

		public void OnorderSuccess() {
		}
	};

	@Before
	public void setUp() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		CPInfo cpInfo = new CPInfo();
		server = StandInServer.install(game, cpInfo);
		YYHSDKAPI.cpInfo = cpInfo;
		YYHSDKAPI.connectTestServer = true;
		// The SDK is initialised before startPay. startPay must run before the hub is built,
		// because the hub is built from the Intent that startPay causes the game activity to
		// start. The result callback stays empty because the test watches the PayCallback instead.
		FenteNix.init(game, FenteNix.PORTRAIT, cpInfo.appid);
		String transData = new PayParams().buildWaresid(1).buildWaresName("金币").buildPrice(6)
				.buildCporderid("cp-1").buildAppUserid("player").getPayString(game);
		FenteNix.startPay(game, transData, new IPayResultCallback() {
			public void onPayResult(int resultCode, String signvalue, String resultInfo) {
			}
		});
		hub = Robolectric.buildActivity(PayHubActivity.class, started(game)).setup().get();
	}

	@After
	public void tearDown() {
		// Resets the static flag and the yyh.testserver property so that later tests in the same
		// JVM do not inherit them.
		server.stop();
		YYHSDKAPI.connectTestServer = false;
		System.clearProperty("yyh.testserver");
	}

	/**
	 * Idles the main looper in 10 ms steps for up to 10 seconds. It stops once "from" has started
	 * an activity or, when started is false, once an answer is recorded. It does not fail on
	 * timeout; callers assert afterwards.
	 */
	private void idleUntil(boolean started, Activity from) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end
				&& (started ? shadowOf(from).peekNextStartedActivity() == null : answers.isEmpty())) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private Intent started(Activity from) throws InterruptedException {
		idleUntil(true, from);
		// getNextStartedActivity removes the Intent it returns, so later calls see only newer
		// ones.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		return intent;
	}

	private String answer() throws InterruptedException {
		idleUntil(false, null);
		// A second answer here would mean one step reported twice.
		assertEquals(1, answers.size());
		return answers.remove(0);
	}

	/**
	 * Looks the pay type up among those the SDK currently offers and starts it with the recorder
	 * and the hub. A type that is not offered fails the test instead of being skipped.
	 */
	private void pay(int payType) {
		for (Object type : SDKMain.getInstance().getmFilterPayType()) {
			if (((Paytype_Schema) type).PayType == payType) {
				SDKMain.getInstance().startPay(SDKMain.getInstance().bulidPayInfo((Paytype_Schema) type), recorder, hub);
				return;
			}
		}
		throw new AssertionError("no pay type " + payType);
	}

	/**
	 * Presses a button of the latest CommonDialog, found by view id. Any value other than
	 * BUTTON_POSITIVE presses the negative button.
	 */
	private static void click(int which) {
		find(root((CommonDialog) ShadowDialog.getLatestDialog()),
				which == DialogInterface.BUTTON_POSITIVE ? "btn_dialog_positive" : "btn_dialog_negative").performClick();
	}

	@Test
	public void unpaidAnswersReachThePayCallbackAsFailureOrCancel() throws Exception {
		// With no preset result, the PAY_ACCOUNT_ALIPAY pay type answers cancel 6001. After
		// setNextResult with 6004 it answers fail 4000.
		pay(Paytype_Schema.PAY_ACCOUNT_ALIPAY);
		assertEquals("cancel 6001", answer());
		PayTask.setNextResult("6004", "");
		pay(Paytype_Schema.PAY_ACCOUNT_ALIPAY);
		assertEquals("fail 4000", answer());

		// PAY_ACCOUNT_ViRTUAL stops at the order step with 6903, so it reaches onOrderFail rather
		// than onPayFail.
		pay(Paytype_Schema.PAY_ACCOUNT_ViRTUAL);
		assertEquals("order failed 6903", answer());

		// PAY_ACCOUNT_UPPAY goes from the hub to UpPayResultActivity and then to PayActivity. The
		// plugin's result code and data are fed back into UpPayResultActivity, which reports
		// cancel -101.
		pay(Paytype_Schema.PAY_ACCOUNT_UPPAY);
		UpPayResultActivity upPay = Robolectric.buildActivity(UpPayResultActivity.class, started(hub)).setup().get();
		Intent toUnionPay = started(upPay);
		PayActivity unionPay = Robolectric.buildActivity(PayActivity.class, toUnionPay).setup().get();
		shadowOf(upPay).receiveResult(toUnionPay, shadowOf(unionPay).getResultCode(), shadowOf(unionPay).getResultIntent());
		assertEquals("cancel -101", answer());
		// the plugin closed without result data
		pay(Paytype_Schema.PAY_ACCOUNT_UPPAY);
		upPay = Robolectric.buildActivity(UpPayResultActivity.class, started(hub)).setup().get();
		// RESULT_CANCELED with null data gives the same cancel -101 as the plugin's own answer.
		shadowOf(upPay).receiveResult(started(upPay), Activity.RESULT_CANCELED, null);
		assertEquals("cancel -101", answer());

		// The PAY_ACCOUNT_TENPAY channel goes through TenpayWapPayActivity to a WebActivity that
		// shows the payment page in its about_contents WebView.
		pay(Paytype_Schema.PAY_ACCOUNT_TENPAY);
		TenpayWapPayActivity tenpay = Robolectric.buildActivity(TenpayWapPayActivity.class, started(hub)).setup().get();
		Intent toWeb = started(tenpay);
		WebActivity web = Robolectric.buildActivity(WebActivity.class, toWeb).setup().get();
		WebView page = (WebView) find(web, "about_contents");
		// a page of the payment other than the callback address loads in the WebView
		assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, server.baseUrl() + "/payhub/next"));
		// Loading that page leaves the WebActivity open. Back then opens a CommonDialog, and its
		// negative button ends the page. The WebActivity's result, handed to TenpayWapPayActivity,
		// becomes cancel 10092.
		assertFalse(web.isFinishing());
		web.onBackPressed();
		click(DialogInterface.BUTTON_NEGATIVE);
		shadowOf(tenpay).receiveResult(toWeb, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		assertEquals("cancel 10092", answer());

		// PAY_ACCOUNT_WEIXIN_PAY opens WeixinWapPayActivity, and the positive button of its dialog
		// yields fail 0.
		pay(Paytype_Schema.PAY_ACCOUNT_WEIXIN_PAY);
		Robolectric.buildActivity(WeixinWapPayActivity.class, started(hub)).setup();
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("fail 0", answer());

		// the WeChat plugin's own channel: with no WeChat app here the plugin answers a failure
		shadowOf(hub.getApplication()).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
		// NowWeixinActivity is built directly from a PayInfoBean stored under
		// WeixinPayHandler.TAG, without pay() and without the order step.
		PayInfoBean payInfo = new PayInfoBean();
		payInfo.setOrderID("o1");
		payInfo.setPayParam("appId=a1&mhtOrderNo=o1&mhtOrderName=n&mhtOrderType=01&mhtCurrencyType=156&mhtOrderAmt=600"
				+ "&mhtOrderDetail=d&mhtOrderStartTime=20240101120000&mhtCharset=UTF-8&payChannelType=13&mhtSignature=s&notifyUrl=n");
		// The current thread carries the name main only while NowWeixinActivity is created.
		// finally restores the old name even if creation throws, so later steps see it unchanged.
		String threadName = Thread.currentThread().getName();
		Thread.currentThread().setName("main");
		try {
			Robolectric.buildActivity(NowWeixinActivity.class,
					new Intent(hub, NowWeixinActivity.class).putExtra(WeixinPayHandler.TAG, payInfo)).setup();
		} finally {
			Thread.currentThread().setName(threadName);
		}
		assertEquals("fail 1", answer());

		// PAY_ACCOUNT_DIANKA opens GamepayActivity, which checks its fields on submit. An empty
		// card number gives the toast and records no answer.
		pay(Paytype_Schema.PAY_ACCOUNT_DIANKA);
		GamepayActivity card = Robolectric.buildActivity(GamepayActivity.class, started(hub)).setup().get();
		find(card, "btn_card_submit").performClick();
		assertEquals("请输入卡号", ShadowToast.getTextOfLatestToast());
		((EditText) find(card, "et_card_no")).setText("1234567890");
		((EditText) find(card, "et_card_pwd")).setText("6543");
		// With card number and password filled in, submitting reaches onQueryPrev with 6111 and
		// finishes the activity.
		find(card, "btn_card_submit").performClick();
		assertEquals("query 6111", answer());
		assertTrue(card.isFinishing());
	}
}
