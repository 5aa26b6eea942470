package com.telmevia.sdk;

import static com.sdkdemo.yyh.DemoRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.fentenix.interfaces.bean.PayConfigHelper;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.pay.channel.unionpay.UpPayResultActivity;
import com.fentenix.sdk.main.SDKMain;
import com.fentenix.ui.activity.SelectAmountActivity;
import com.fentenix.ui.activity.ServiceCenterActivity;
import com.fentenix.ui.activity.normalpay.ChargeActivity;
import com.fentenix.ui.activity.normalpay.PayHubActivity;
import com.fentenix.ui.widget.CommonDialog;
import com.sdkdemo.yyh.DemoActivity;
import com.sdkdemo.yyh.DemoRun;
import com.selrovan.usersdk.YYHAccountCenterActivity;
import com.selrovan.usersdk.YYHAuthenticationDialog;
import com.selrovan.usersdk.YYHLoginActivity;

import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The pay job: the demo's pay button and the account centre's recharge button through
 * the cashier to the game's callbacks, against the stand-in server and the billing stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class PayJobTest {
    private DemoActivity demo;
    /**
     * Collects the lines the pay() callbacks give.
     */
    private final List<String> results = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        demo = DemoRun.startDemo();
    }

    @After
    public void tearDown() {
        DemoRun.stopDemo();
    }

    /** A callback's line on the demo's screen or in the game's own results. */
    private Callable<Boolean> shown(final String line) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return demo.screenText().contains(line) || results.contains(line);
            }
        };
    }

    /** The list or grid the SDK's list views put in a container of the layout. */
    private static AdapterView list(View root, String id) {
        // The SDK nests the AdapterView two levels deep: container, its first child, then that
        // child's first child.
        return (AdapterView) ((ViewGroup) ((ViewGroup) find(root, id)).getChildAt(0)).getChildAt(0);
    }

    /** Waits for the activity that `from` starts next, checks it and brings it up. */
    private static <T extends Activity> T started(final Activity from, Class<T> type) throws Exception {
        // Some screens start only after a network reply on the looper, so the start is awaited.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        // Reading the next started intent consumes it, so each call takes exactly one start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Logs in on the SDK's login screen with a phone code, as a player does from the demo. */
    private void login(String phone) throws Exception {
        demo.findViewById(2).performClick();
        YYHLoginActivity login = started(demo, YYHLoginActivity.class);
        type(root(login), "edit_login_phone", phone);
        enterCode(root(login), "edit_login_captcha", phone);
        click(root(login), "login");
        await(shown("登录成功"));
    }

    /** The demo's pay button, after the 0.5 s the cashier takes for a repeated tap. */
    private void pressPay() throws Exception {
        // The cashier refuses a pay within 0.5 s of the last one as a repeat, so 600 ms are waited
        // first.
        Thread.sleep(600);
        demo.findViewById(3).performClick();
        idle();
    }

    private static int indexOf(List types, int payType) {
        for (int i = 0; i < types.size(); i++) {
            if (((Paytype_Schema) types.get(i)).PayType == payType) {
                return i;
            }
        }
        throw new AssertionError("no pay type " + payType);
    }

    /** Taps the cashier's row of a pay type. */
    private static void choose(PayHubActivity hub, int payType) throws Exception {
        ListView rows = (ListView) list(root(hub), "ll_pay_list");
        // Rows follow the order of getmFilterPayType, so the pay type's index there is its row.
        int i = indexOf(SDKMain.getInstance().getmFilterPayType(), payType);
        click(rows.getAdapter().getView(i, null, rows), "layout_normal");
    }

    /**
     * Once the client holds a new order (the Alipay stand-in told to answer paid), the test marks it
     * paid at the stand-in; the result query, polling every 5 s, then finds it paid and the flow
     * goes on until done.
     */
    private void markPaidWhenOrdered(final String lastOrder, Callable<Boolean> done) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !SDKMain.getInstance().getCurOrderID().equals(lastOrder);
            }
        });
        server.markPaid(SDKMain.getInstance().getCurOrderID());
        // Idles in 500 ms steps so the 5 s result poll fires, for up to 10 s of real time.
        for (long end = System.currentTimeMillis() + 10000; !done.call() && System.currentTimeMillis() < end;) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
        }
        assertTrue("timed out", done.call());
    }

    /** The game's own pay call; its answers are kept in results. */
    private void pay(float price, String cpOrderId) {
        PayParams params = new PayParams().buildWaresid(1).buildWaresName("金币").buildPrice(price)
                .buildCporderid(cpOrderId);
        YYHSDKAPI.startPay(demo, params, new PayResultCallback() {
            public void onPaySuccess(int resultCode, String message) {
                results.add("支付成功: " + resultCode + " " + message);
            }

            public void onPayFaild(int resultCode, String message) {
                results.add("支付失败: " + resultCode + " " + message);
            }
        });
    }

    /** The game's init in the form without an account (a tool, not an online game with accounts). */
    private void initWithoutAccount(int orientation) {
        // Without an account the init needs no callback.
        YYHSDKAPI.cpInfo.needAccount = false;
        YYHSDKAPI.cpInfo.orientation = orientation;
        assertTrue(YYHSDKAPI.init(demo, YYHSDKAPI.cpInfo, null));
    }

    private void payPaid(PayHubActivity hub, int payType, String result) throws Exception {
        String lastOrder = SDKMain.getInstance().getCurOrderID();
        PayTask.setNextResult("9000", "");
        choose(hub, payType);
        markPaidWhenOrdered(lastOrder, shown(result));
    }

    private static Dialog commonDialog() throws Exception {
        Dialog dialog = latestDialog();
        assertTrue(dialog instanceof CommonDialog);
        return dialog;
    }

    @Test
    public void paidOrderReachesOnPaySuccess() throws Exception {
        login("13800000011");
        pressPay();
        // A logged-in player is asked for real-name authentication before the cashier opens.
        Dialog auth = latestDialog();
        assertTrue(auth instanceof YYHAuthenticationDialog);
        type(root(auth), "yyh_edit_authenticationDialog_name", "张三");
        type(root(auth), "yyh_edit_authenticationDialog_idcard", "11010119900307123X");
        click(root(auth), "yyh_button_authenticationDialog_submit");

        PayHubActivity hub = started(demo, PayHubActivity.class);
        View page = root(hub);
        assertEquals("金币", text(page, "tv_wares_name_aipay"));
        assertEquals("0.01", text(page, "tv_price_aipay"));
        // A new account starts with a balance of 0.
        assertEquals("0.0", text(page, "tv_balance"));
        assertEquals(View.VISIBLE, find(page, "ll_account").getVisibility());
        assertEquals("    首充送双倍应用豆", text(page, "tv_notice_aipay"));
        assertEquals(7, list(page, "ll_pay_list").getAdapter().getCount());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, hub.getRequestedOrientation());

        payPaid(hub, Paytype_Schema.PAY_ACCOUNT_ALIPAY, "支付成功: 0 ");
        // A paid order closes the cashier.
        assertTrue(hub.isFinishing());

        // a result whose signature the game's public key does not check is a failure, code 3
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        // publicKey holds the encoded key as Base64 without line breaks.
        YYHSDKAPI.cpInfo.publicKey = Base64.encodeToString(generator.generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);
        pressPay();
        payPaid(started(demo, PayHubActivity.class), Paytype_Schema.PAY_ACCOUNT_ALIPAY, "支付失败: 3 ");

        // too little balance for a price with a fee, in a locale that writes a decimal comma
        server.setDiscount(Paytype_Schema.PAY_ACCOUNT_ViRTUAL, 110);
        Thread.sleep(600);
        pay(10, "cp-fee");
        PayHubActivity feeHub = started(demo, PayHubActivity.class);
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        choose(feeHub, Paytype_Schema.PAY_ACCOUNT_ViRTUAL);
        // The locale is restored right after the tap that formats the message, so it does not leak
        // into other tests.
        Locale.setDefault(locale);
        assertEquals("您共需支付11.00元，其中手续费1.00元。当前余额不足，请先进行充值!", text(root(commonDialog()), "tv_dialog_message"));
    }

    @Test
    public void unpaidOrderReachesOnPayFaild() throws Exception {
        initWithoutAccount(CPInfo.LANDSCAPE);
        pressPay();
        PayHubActivity hub = started(demo, PayHubActivity.class);
        // The CPInfo's LANDSCAPE becomes plain landscape in the cashier, not the sensor form.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, hub.getRequestedOrientation());
        // Without an account there is no balance area.
        assertEquals(View.GONE, find(root(hub), "ll_account").getVisibility());
        assertEquals("0.01", text(root(hub), "tv_price_aipay"));

        click(root(hub), "tv_pay_hub_service_center");
        ServiceCenterActivity service = started(hub, ServiceCenterActivity.class);
        assertEquals(PayConfigHelper.getInstance().getHelpUrl(),
                shadowOf((WebView) find(root(service), "aipay_service_view")).getLastLoadedUrl());
        // back goes one page a press; a dial link without a dialer app leaves the page as it is
        WebView help = (WebView) find(root(service), "aipay_service_view");
        shadowOf(help).setCanGoBack(true);
        shadowOf(help).getWebViewClient().shouldOverrideKeyEvent(help, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(help).getWebViewClient().shouldOverrideKeyEvent(help, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(help).getGoBackInvocations());
        // With activity checks on, a tel: link that no app resolves must not crash or leave the
        // page; the checks are turned off again after.
        shadowOf(service.getApplication()).checkActivities(true);
        shadowOf(help).getWebViewClient().shouldOverrideUrlLoading(help, "tel:10086");
        shadowOf(service.getApplication()).checkActivities(false);
        service.finish();

        // the Alipay stand-in answers the player cancelled; the cashier stays for another channel
        choose(hub, Paytype_Schema.PAY_ACCOUNT_ALIPAY);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return SDKMain.isClick;
            }
        });
        // A cancelled Alipay answer keeps the cashier open and sends nothing to the game.
        assertTrue(!hub.isFinishing() && !demo.screenText().contains("支付"));

        // the player gives up
        hub.onBackPressed();
        // Confirming the exit reports code 2 to the game and closes the cashier.
        click(root(commonDialog()), "btn_dialog_negative");
        await(shown("支付失败: 2 取消支付"));
        assertTrue(hub.isFinishing());
    }

    @Test
    public void rechargeFromTheAccountCentre() throws Exception {
        login("13800000012");
        demo.findViewById(4).performClick();
        YYHAccountCenterActivity centre = started(demo, YYHAccountCenterActivity.class);
        click(root(centre), "yyh_btn_chongzhi");
        Dialog auth = latestDialog();
        assertTrue(auth instanceof YYHAuthenticationDialog);
        // Closing the authentication dialog without submitting still opens the recharge screen.
        click(root(auth), "yyh_image_authenticationDialog_close");

        ChargeActivity charge = started(centre, ChargeActivity.class);
        AdapterView types = list(root(charge), "ll_charge_listview");
        assertEquals(6, types.getAdapter().getCount());
        types.performItemClick(null, indexOf(SDKMain.getInstance().getChargeType(), Paytype_Schema.PAY_ACCOUNT_ALIPAY), 0);
        SelectAmountActivity amount = started(charge, SelectAmountActivity.class);
        View page = root(amount);
        assertEquals(4, list(page, "ll_gridview").getAdapter().getCount());

        // typed amounts are checked against the channel's limits (1 to 1000 yuan)
        type(page, "et_input_amount", "0");
        click(page, "btn_submit_pay");
        assertEquals("输入的最小金额为1元,请重新输入!", ShadowToast.getTextOfLatestToast());
        type(page, "et_input_amount", "2000");
        click(page, "btn_submit_pay");
        assertEquals("您最多可支付1000元", ShadowToast.getTextOfLatestToast());

        String lastOrder = SDKMain.getInstance().getCurOrderID();
        PayTask.setNextResult("9000", "");
        type(page, "et_input_amount", "10");
        click(page, "btn_submit_pay");
        // getOriginalPrice is in hundredths of a yuan: 10 yuan is 1000.
        assertEquals(1000, SDKMain.getInstance().getOrderBean().getOriginalPrice().intValue());
        markPaidWhenOrdered(lastOrder, toast("充值成功充值成功!"));
        assertTrue(amount.isFinishing() && charge.isFinishing());

        // the 10 yuan are 100 应用豆 in the cashier, and pay for the next item
        pressPay();
        // The authentication dialog comes again on each pay; closing it goes on to the cashier.
        click(root(latestDialog()), "yyh_image_authenticationDialog_close");
        PayHubActivity hub = started(demo, PayHubActivity.class);
        assertEquals("100.0", text(root(hub), "tv_balance"));
        choose(hub, Paytype_Schema.PAY_ACCOUNT_ViRTUAL);
        await(shown("支付成功: 0 "));
    }

    @Test
    public void refusalsAndFeeRules() throws Exception {
        pressPay();
        // Before login, and before an init without accounts, pay is refused with a toast.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        // a second tap within 0.5 s is refused; the first opens the cashier
        initWithoutAccount(CPInfo.PORTRAIT);
        server.setDiscount(Paytype_Schema.PAY_ACCOUNT_UPPAY, 110);
        Thread.sleep(600);
        pay(10, "cp-10");
        // The second call within 0.5 s fails with code 3 through the callback; the first still
        // opens the cashier.
        pay(10, "cp-11");
        await(shown("支付失败: 3 请勿重复提交"));
        PayHubActivity hub = started(demo, PayHubActivity.class);

        // a discount over 100 is a fee: the player confirms the price with it, and the order carries it
        choose(hub, Paytype_Schema.PAY_ACCOUNT_UPPAY);
        Dialog fee = commonDialog();
        // This fee message shows one decimal ("11.0"), unlike the balance message's "11.00".
        assertEquals("本次需支付11.0元，其中手续费1.0元", text(root(fee), "tv_dialog_message"));
        click(root(fee), "btn_dialog_positive");
        started(hub, UpPayResultActivity.class);
        // The order carries the price with the fee: 11.0 yuan is 1100.
        assertEquals(1100, SDKMain.getInstance().getOrderBean().getOriginalPrice().intValue());

        // an order without the CP's order id is not signed: FenteNixOrderUtils gives its message instead
        assertEquals("cporderid is null", new PayParams().buildWaresid(1).buildPrice(10).getPayString(demo));
        Thread.sleep(600);
        pay(10, null);
        // A pay without the CP's order id reaches the game as code 1001.
        await(shown("支付失败: 1001 订单数据有误"));
    }
}
