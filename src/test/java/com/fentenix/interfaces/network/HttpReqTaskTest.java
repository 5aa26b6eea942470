/*
 * Sends HttpReqTask requests and an OnOrder call to the server that StandInServer installs. It
 * checks the return codes of a session, the query result of the placed order before and after
 * markPaid, and the signature on the paid result. Answers from the HttpCallback and from the order
 * callback land in one shared list. reply() pumps the main looper until an answer arrives, then
 * takes the oldest one, so each request is followed by one reply() before the next request starts.
 */
package com.fentenix.interfaces.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.fentenix.DeviceInfo;
import com.fentenix.http.HttpCallback;
import com.fentenix.interfaces.AbstractAsyncTask;
import com.fentenix.interfaces.OnOrder;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.request.BegSessionPayReq;
import com.fentenix.interfaces.network.protocol.request.QueryReq;
import com.fentenix.interfaces.network.protocol.response.BegSessionPayRsp;
import com.fentenix.interfaces.network.protocol.response.OrderMsgResponse;
import com.fentenix.interfaces.network.protocol.response.QueryRsp;
import com.fentenix.interfaces.network.protocol.schemas.Order_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.sdk.main.FenteNixOrderUtils;
import com.sdkdemo.stub.StandInServer;
import com.telmevia.sdk.CPInfo;
import com.telmevia.sdk.PayParams;
import com.telmevia.sdk.YYHSDKAPI;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpReqTaskTest {
	private StandInServer server;
	private CPInfo cpInfo = new CPInfo();
	/**
	 * Holds answers in arrival order; reply() removes from the front.
	 */
	private final List<Object> replies = new ArrayList<Object>();

	/**
	 * Success and error JSON both go into the same list, so a test tells them apart only by the
	 * decoded RetCode.
	 */
	private final HttpCallback callback = new HttpCallback() {
		public void onPreExecute() {
		}

		public void onPostExeute(JSONObject json) {
			replies.add(json);
		}

		public void onError(JSONObject json) {
			replies.add(json);
		}

		public void dismissPD() {
		}
	};

	@Before
	public void setUp() throws Exception {
		// Static SDK state is set here and reset in tearDown, because statics outlive a single
		// test in the same JVM.
		Application app = RuntimeEnvironment.getApplication();
		DeviceInfo.getInstance().setContext(app);
		server = StandInServer.install(app, cpInfo);
		DeviceInfo.getInstance().appId = cpInfo.appid;
		YYHSDKAPI.cpInfo = cpInfo;
		YYHSDKAPI.connectTestServer = true;
	}

	@After
	public void tearDown() {
		server.stop();
		YYHSDKAPI.connectTestServer = false;
		System.clearProperty("yyh.testserver");
	}

	/**
	 * Waits up to 10 seconds, idling the Robolectric main looper every 10 ms so that callbacks
	 * posted there run. It fails with "no reply" if nothing arrived; otherwise it returns the
	 * oldest answer.
	 */
	private Object reply() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (replies.isEmpty() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertFalse("no reply", replies.isEmpty());
		return replies.remove(0);
	}

	/**
	 * Sends a QueryReq and decodes the raw JSON answer as a QueryRsp.
	 */
	private QueryRsp query(String orderId) throws InterruptedException {
		HttpReqTask.getInstance().query(new QueryReq(orderId), callback);
		return (QueryRsp) Response.decodeJson(QueryRsp.class, (JSONObject) reply());
	}

	@Test
	public void sessionOrderStaysUnpaidUntilMarkedPaidThenCarriesASignedResult() throws Exception {
		// Builds signed pay data with the test cpInfo: one ware at price 6, order id cp-1.
		String transData = new PayParams().buildWaresid(1).buildWaresName("金币").buildPrice(6)
				.buildCporderid("cp-1").buildAppUserid("player").getPayString(RuntimeEnvironment.getApplication());

		// Changing the order id after signing makes the server answer RetCode 1001 instead of
		// opening a session.
		HttpReqTask.getInstance().begSession(new BegSessionPayReq(transData.replace("cp-1", "cp-2"), "0", null), callback);
		assertEquals(1001, Response.decodeJson(BegSessionPayRsp.class, (JSONObject) reply()).getmHeader().RetCode);

		HttpReqTask.getInstance().begSession(new BegSessionPayReq(transData, "0", null), callback);
		BegSessionPayRsp session = (BegSessionPayRsp) Response.decodeJson(BegSessionPayRsp.class, (JSONObject) reply());
		assertEquals(0, session.getmHeader().RetCode);
		Order_Schema orderInfo = session.getOrderInfo();
		// The price of 6 in the pay data comes back as 600 in Feeinfo.Price, a factor of 100.
		assertEquals(600, orderInfo.Feeinfo.Price);

		// The order is placed through OnOrder with the session's trans id and fee id and the
		// PAY_ACCOUNT_ALIPAY pay type.
		OrderBean order = new OrderBean();
		Paytype_Schema alipay = new Paytype_Schema();
		alipay.PayType = Paytype_Schema.PAY_ACCOUNT_ALIPAY;
		order.setPayChannel(alipay);
		order.setTransID(orderInfo.TransID);
		order.setFeeID(orderInfo.Feeinfo.FeeID);
		order.setOriginalPrice(600);
		new OnOrder().onOrder(null, order, new AbstractAsyncTask.Callback() {
			public void onCallback(Object result) {
				replies.add(result);
			}
		});
		// OnOrder hands back an OrderMsgResponse object rather than JSON, so the answer is cast
		// directly.
		OrderMsgResponse placed = (OrderMsgResponse) reply();
		assertEquals(0, placed.getRetCode());

		// Before markPaid the query answers 6900; after markPaid it answers 0 and carries the
		// signed result.
		assertEquals(6900, query(placed.getOrderID()).getmHeader().RetCode);
		server.markPaid(placed.getOrderID());
		QueryRsp paid = query(placed.getOrderID());
		assertEquals(0, paid.getmHeader().RetCode);
		String result = paid.getAppRespSign();
		assertTrue(FenteNixOrderUtils.checkPayResult(result, cpInfo.publicKey));
		// The signed result starts with "transdata=", which is 10 characters, and the encoded JSON
		// runs up to "&sign=". That part is cut out and URL-decoded before it is parsed.
		String transdata = URLDecoder.decode(result.substring(10, result.indexOf("&sign=")), "UTF-8");
		assertEquals("cp-1", new JSONObject(transdata).getString("cporderid"));
		// Changing the order id inside the signed text must make the signature check fail.
		assertFalse(FenteNixOrderUtils.checkPayResult(result.replace("cp-1", "cp-2"), cpInfo.publicKey));
	}
}
