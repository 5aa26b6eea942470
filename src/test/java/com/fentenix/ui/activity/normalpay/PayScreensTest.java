/*
 * Walks the cashier's screens for one payment against a server installed fresh for each test.
 * Setup builds a bare game activity, installs the server with a new CPInfo, turns on the
 * test-server switch and inits the SDK in portrait. Teardown stops the server and resets the
 * switch and the system property. The test starts a payment and builds each activity from the
 * intent the previous screen recorded. It checks the hub's price, name and pay list, the service
 * centre, the charge and amount screens and the card payment screen. Finally it checks that a
 * landscape init makes the same hub intent open in landscape.
 */
package com.fentenix.ui.activity.normalpay;

import static com.sdkdemo.yyh.DemoRun.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentenix.interfaces.activity.ActivityManager;
import com.fentenix.interfaces.callback.IPayResultCallback;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.pay.channel.gamepay.GamepayActivity;
import com.fentenix.sdk.main.FenteNix;
import com.fentenix.sdk.main.SDKMain;
import com.fentenix.ui.activity.SelectAmountActivity;
import com.fentenix.ui.activity.ServiceCenterActivity;
import com.sdkdemo.stub.StandInServer;
import com.telmevia.sdk.CPInfo;
import com.telmevia.sdk.PayParams;
import com.telmevia.sdk.YYHSDKAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PayScreensTest {
	/**
	 * Started in setUp and stopped in tearDown.
	 */
	private StandInServer server;
	/**
	 * The calling activity that payments start from.
	 */
	private Activity game;

	@Before
	public void setUp() throws Exception {
		game = Robolectric.buildActivity(Activity.class).setup().get();
		CPInfo cpInfo = new CPInfo();
		server = StandInServer.install(game, cpInfo);
		YYHSDKAPI.cpInfo = cpInfo;
		// Both the shared CPInfo and this switch are in place before the init below runs.
		YYHSDKAPI.connectTestServer = true;
		FenteNix.init(game, FenteNix.PORTRAIT, cpInfo.appid);
	}

	@After
	public void tearDown() {
		server.stop();
		YYHSDKAPI.connectTestServer = false;
		// Cleared so the test-server setting cannot reach the next test.
		System.clearProperty("yyh.testserver");
	}

	/**
	 * Polls the activity's started-intent queue for up to 10 s, idling the main looper between
	 * tries, and fails with "nothing started" if none appears. Each call consumes one intent.
	 */
	private Intent nextStarted(Activity from) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		Intent intent;
		while ((intent = shadowOf(from).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertNotNull("nothing started", intent);
		return intent;
	}

	@Test
	public void cashierOpensWithTheSessionAndLeadsToItsScreens() throws Exception {
		// buildPrice(6) is what later shows as 6.00 on the hub and in the card screen's amount
		// line.
		String transData = new PayParams().buildWaresid(1).buildWaresName("金币").buildPrice(6)
				.buildCporderid("cp-1").buildAppUserid("player").getPayString(game);
		FenteNix.startPay(game, transData, new IPayResultCallback() {
			public void onPayResult(int resultCode, String signvalue, String resultInfo) {
			}
		});
		Intent hubIntent = nextStarted(game);
		PayHubActivity hub = Robolectric.buildActivity(PayHubActivity.class, hubIntent).setup().get();
		assertEquals("6.00", ((TextView) find(hub, "tv_price_aipay")).getText().toString());
		assertEquals("金币", ((TextView) find(hub, "tv_wares_name_aipay")).getText().toString());
		LinearLayout payList = (LinearLayout) find(hub, "ll_pay_list");
		// The ListView sits two levels down: it is the first child of ll_pay_list's first child.
		ListView rows = (ListView) ((LinearLayout) payList.getChildAt(0)).getChildAt(0);
		// One row per pay type held by the hub.
		assertEquals(hub.payTypes.size(), rows.getAdapter().getCount());
		// The account area is hidden on this hub.
		assertEquals(View.GONE, find(hub, "ll_account").getVisibility());

		find(hub, "tv_pay_hub_service_center").performClick();
		ServiceCenterActivity service = Robolectric.buildActivity(ServiceCenterActivity.class, nextStarted(hub)).setup().get();
		assertEquals("服务中心", ((TextView) find(service, "tv_left_title_master")).getText().toString());
		assertTrue(find(service, "aipay_service_view") instanceof WebView);
		// a closed screen is no longer held for the cashier's finishing
		ActivityController<ServiceCenterActivity> closed = Robolectric.buildActivity(ServiceCenterActivity.class).setup();
		// Destroying the activity must remove it from ActivityManager.listActivity.
		closed.destroy();
		assertFalse(ActivityManager.listActivity.contains(closed.get()));

		find(hub, "btn_charge").performClick();
		ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class, nextStarted(hub)).setup().get();
		// The charge rows nest the same way as the hub's pay list.
		ListView chargeRows = (ListView) ((LinearLayout) ((LinearLayout) find(charge, "ll_charge_listview")).getChildAt(0)).getChildAt(0);
		assertEquals(SDKMain.getInstance().getChargeType().size(), chargeRows.getAdapter().getCount());
		// Index of the charge type with that PayType; if several match, the last one wins.
		int alipay = -1;
		for (int i = 0; i < SDKMain.getInstance().getChargeType().size(); i++) {
			if (((Paytype_Schema) SDKMain.getInstance().getChargeType().get(i)).PayType == Paytype_Schema.PAY_ACCOUNT_ALIPAY) alipay = i;
		}
		// A row click by position opens the amount screen.
		chargeRows.performItemClick(null, alipay, 0);
		SelectAmountActivity amount = Robolectric.buildActivity(SelectAmountActivity.class, nextStarted(charge)).setup().get();
		assertEquals("支付宝充值", ((TextView) find(amount, "tv_left_title_master")).getText().toString());
		GridView amounts = (GridView) ((LinearLayout) ((LinearLayout) find(amount, "ll_gridview")).getChildAt(0)).getChildAt(0);
		assertTrue(amounts.getAdapter().getCount() > 0);

		int card = -1;
		for (int i = 0; i < hub.payTypes.size(); i++) {
			if (((Paytype_Schema) hub.payTypes.get(i)).PayType == Paytype_Schema.PAY_ACCOUNT_DIANKA) card = i;
		}
		// Calls the pay list's own handler directly with the index, without going through the
		// ListView.
		hub.payTypeListView.onItemClick(card);
		GamepayActivity cardPay = Robolectric.buildActivity(GamepayActivity.class, nextStarted(hub)).setup().get();
		assertEquals("游戏点卡", ((TextView) find(cardPay, "tv_left_title_master")).getText().toString());
		find(cardPay, "et_card_pwd");
		assertEquals("支付金额：6.00元", ((TextView) find(cardPay, "tv_gamepay_price")).getText().toString());

		// Re-initialising in landscape and rebuilding the hub from the very same intent shows the
		// orientation follows the init, since nothing in the intent changed.
		FenteNix.init(game, FenteNix.LANDSCAPE, YYHSDKAPI.cpInfo.appid);
		PayHubActivity wideHub = Robolectric.buildActivity(PayHubActivity.class, hubIntent).setup().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, wideHub.getRequestedOrientation());
		find(wideHub, "ll_pay_list");
	}
}
