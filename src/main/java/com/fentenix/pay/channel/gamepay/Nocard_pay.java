/*
 * Shows the card form for a game-card or phone-card payment and submits it. The constructor
 * inflates the layout, fills the title bar and price line, and wires the back icon and the submit
 * button to onClick. On submit, the trimmed card number and password are checked and put into a
 * JSON object that becomes the order's pay info. The order then goes to OnOrder.onOrder. Its
 * callback wraps the result in a Message for the caller's handler and then finishes the activity,
 * so the handler is the only route by which the result leaves this view.
 */
package com.fentenix.pay.channel.gamepay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentenix.interfaces.AbstractAsyncTask;
import com.fentenix.interfaces.OnOrder;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.ui.resource.ResourceLookup;
import com.fentenix.utils.LogUtils2;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;

/**
 * The card form of the game-card and phone-card channels: the card's number and password go with
 * the order, and the server's answer is posted to the handler, after which the screen closes.
 */
public class Nocard_pay extends LinearLayout implements View.OnClickListener {

	private final Activity activity;
	private final OrderBean order;
	private final Handler handler;
	private final EditText cardNoInput;
	private final EditText cardPwdInput;
	private final Button submitButton;

	public Nocard_pay(Activity activity, OrderBean order, Handler handler) {
		super(activity);
		this.activity = activity;
		this.order = order;
		this.handler = handler;
		setOrientation(VERTICAL);
		LayoutInflater.from(activity).inflate(ResourceLookup.getLayoutId(activity, "ipay_ui_gamepay_layout"), this, true);

		TitleBarManage_subGmagePay titleBar = new TitleBarManage_subGmagePay(activity,
				findViewById(ResourceLookup.getId(activity, "title_bar")));
		titleBar.setMasterTitle(order.getPayChannel().PayTypeDesc);
		titleBar.setSubTitle("应用汇收银台");
		findViewById(ResourceLookup.getId(activity, "iv_left_button_back")).setOnClickListener(this);

		TextView priceText = (TextView) findViewById(ResourceLookup.getId(activity, "tv_gamepay_price"));
		// A recharge takes the card's whole value, so only a purchase shows its price (in fen).
		if (order.isCharge()) {
			priceText.setText("充值金额以卡面额为准");
		} else {
			// The price is in fen and is shown in yuan with two decimals: 1990 becomes 19.9 after
			// dividing by 100, and 19.90 after setScale(2).
			priceText.setText("支付金额：" + new BigDecimal(order.getFinalPayPrice()).divide(new BigDecimal(100)).setScale(2) + "元");
		}
		cardNoInput = (EditText) findViewById(ResourceLookup.getId(activity, "et_card_no"));
		cardPwdInput = (EditText) findViewById(ResourceLookup.getId(activity, "et_card_pwd"));
		submitButton = (Button) findViewById(ResourceLookup.getId(activity, "btn_card_submit"));
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The back icon is matched by its looked-up id, while the submit button is matched by
		// reference to the field.
		if (v.getId() == ResourceLookup.getId(activity, "iv_left_button_back")) {
			activity.onBackPressed();
		} else if (v == submitButton) {
			submit();
		}
	}

	private void submit() {
		String cardNo = cardNoInput.getText().toString().trim();
		String cardPwd = cardPwdInput.getText().toString().trim();
		// Both fields are checked after trimming, so input of only spaces counts as empty and
		// nothing is sent.
		if (TextUtils.isEmpty(cardNo)) {
			showToast("请输入卡号");
			return;
		}
		if (TextUtils.isEmpty(cardPwd)) {
			showToast("请输入卡密码");
			return;
		}
		JSONObject cardInfo = new JSONObject();
		try {
			cardInfo.put("CardNo", cardNo);
			cardInfo.put("CardPwd", cardPwd);
		} catch (JSONException e) {
			LogUtils2.error(e.toString());
		}
		// If a put failed, the pay info is the JSON holding whatever was put before the failure.
		order.setPayInfo(cardInfo.toString());
		// The button is disabled before the order is sent, so a second tap cannot submit it again.
		// The shown code never enables it again, because the screen closes once the answer
		// arrives.
		submitButton.setEnabled(false);
		new OnOrder().onOrder(activity, order, new AbstractAsyncTask.Callback() {
			@Override
			public void onCallback(Object result) {
				Message msg = new Message();
				msg.obj = result;
				handler.sendMessage(msg);
				// The message is sent before finish, so the handler gets the result even though
				// the screen closes.
				activity.finish();
			}
		});
	}

	private void showToast(String text) {
		Toast toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
