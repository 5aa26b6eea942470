/*
 * Shows the recharge screen for one payment type. The type arrives as a serializable intent extra,
 * and its list of amounts is fetched and narrowed to the type's fee range. The amounts appear in a
 * SelectAmountGridView next to a digits-only entry field, and a grid tap and typed text each clear
 * the other's choice. Either way the preview shows the virtual currency the amount buys after the
 * recharge rate. Submit turns the chosen or typed amount into selectedFee in fen, and startPayment
 * either charges at once or first shows a dialog when the rate takes a deduction.
 */
package com.fentenix.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fentenix.interfaces.bean.PayConfigHelper;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.sdk.main.SDKMain;
import com.fentenix.ui.resource.ResourceLookup;
import com.fentenix.ui.view.TitleBarManageUI;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.utils.Analytics;
import com.fentenix.utils.LogUtils2;
import com.fentenix.utils.NumberUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * @Description: 选择金额Activity
 */
public class SelectAmountActivity extends PayBaseActivity implements
		View.OnClickListener {

	/**
	 * Also used as the intent extra key under which the Paytype_Schema is read in refreshPayState.
	 */
	public static final String TAG = SelectAmountActivity.class
			.getSimpleName();
	private Paytype_Schema payTypeSchema; // 当前支付类型对象
	/**
	 * Holds Integer amounts in yuan once filterChargeAmountList has run; the list handed to the
	 * grid constructor is this same object.
	 */
	private ArrayList chargeList; // 面额列表
	private TextView virtualCurrencyText; // 对应虚拟币数量
	private TextView virtualCurrencyUnitText;
	private TitleBarManageUI titleBar;
	private RelativeLayout titleBarBack;
	private Button submitButton;

	private LinearLayout gridContainer;
	private ScrollView scrollView;
	private LinearLayout amountContainer;
	private RelativeLayout rootLayout;
	private SelectAmountGridView gridView;
	private SelectAmountGridView.ImageAdapter gridAdapter;
	private EditText amountInput; // 金额输入框
	/**
	 * Flipped by the input watcher: true on any non-empty text, false when the field is cleared,
	 * including when a grid tap empties it.
	 */
	private boolean inputDenomination = false; // 金额输入则为true 面额选择则为false 面额判断标识
	/**
	 * Only checked when positive: submit compares selectedFee against it times 100, and
	 * refreshPayState shows it as the input hint.
	 */
	private int minChargeAmount; // 最小充值金额 单位：元
	/**
	 * Written by validateAmount for typed input, or from the grid amount times 100 on submit;
	 * startPayment reads it.
	 */
	private int selectedFee = 0; // 选择的面额 单位:分
	private int spareAmount = 0;
	/**
	 * The grid calls this after a tap, once it has already stored the tapped position and amount.
	 */
	public interface onCallBackGridView{ 
		void oncallBack(int selectpos);
	}

	/**
	 * Wires the title bar, the submit button and the containers, then calls refreshPayState last,
	 * because that step reads the intent and builds the grid into gridContainer.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceLookup.getLayoutId(this,
				"ipay_ui_select_amount_layout"));
		View titleBarView = this.findViewById(ResourceLookup.getId(this, "title_bar"));
		titleBar = new TitleBarManageUI(this,titleBarView);
		titleBar.setSubTitle("应用汇收银台");
		titleBarBack = (RelativeLayout) titleBarView.findViewById(ResourceLookup.getId(
				this, "title_bar_layout_back"));
		titleBarBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// payTypeSchema is set in refreshPayState before any click can arrive; only four
				// pay types log an event, and any other type just closes the screen.
				switch (payTypeSchema.PayType) {
					case Paytype_Schema.PAY_ACCOUNT_UPPAY:
						Analytics.onEvent(
								"recharge_cupay_backtolist",null);
						break;

					case Paytype_Schema.PAY_ACCOUNT_ALIPAY:
						Analytics.onEvent(
								"recharge_alipay_backtolist",null);
						break;

					case Paytype_Schema.PAY_ACCOUNT_WEIXIN_PAY:
						Analytics.onEvent(
								"recharge_wechatpay_now_backtolist",null);
						break;

					case Paytype_Schema.PAY_ACCOUNT_TENPAY:
						Analytics.onEvent(
								"recharge_tenpay_backtolist",null);
						break;
				}
				finish();
			}
		});

		// 虚拟币数量
		virtualCurrencyText = (TextView) this.findViewById(ResourceLookup
				.getId(this, "tv_VirtualCurrency"));
		// 虚拟币单位
		virtualCurrencyUnitText = (TextView) this.findViewById(ResourceLookup
				.getId(this, "tv_VirtualCurrency_unit"));
		virtualCurrencyUnitText.setText("应用豆");

		submitButton = (Button) this.findViewById(ResourceLookup.getId(this,
				"btn_submit_pay"));
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				switch (payTypeSchema.PayType) {
					case Paytype_Schema.PAY_ACCOUNT_UPPAY:
						Analytics.onEvent(
								"recharge_pay_cupay",null);
						break;

					case Paytype_Schema.PAY_ACCOUNT_ALIPAY:
						Analytics.onEvent(
								"recharge_pay_alipay",null);
						break;

					case Paytype_Schema.PAY_ACCOUNT_WEIXIN_PAY:
						Analytics.onEvent(
								"recharge_pay_wechatpay_now",null);
						break;

					case Paytype_Schema.PAY_ACCOUNT_TENPAY:
						Analytics.onEvent(
								"recharge_pay_tenpay",null);
						break;
				}
				// In typed mode an empty field stops the submit here, before any grid or range
				// check.
				if (inputDenomination
						&& TextUtils.isEmpty(amountInput.getText())) {
					showToastAtCenter("输入的金额不能为空,请重新输入!");
					return;
				}
				// Position -1 means the user typed an amount; validateAmount then fills
				// selectedFee in fen or shows its own error toast.
				if (gridView.getSelectPos() == -1	// 选择金额栏为-1
						&& validateAmount(amountInput)) {
					// Example: with minChargeAmount 10, a typed 5 gives selectedFee 500, which is
					// below 1000, so the field is cleared and payment does not start.
					if (minChargeAmount > 0	// 充值最低金额
							&& selectedFee < minChargeAmount * 100) {
						amountInput.setText("");
						String message = "银联充值最低需要" + minChargeAmount
								+ "元，请重新输入金额";
						showToastAtCenter(message);
						return;
					}
					startPayment();
				} else if (gridView.getSelectPos() != -1) {
					// Grid amounts are in yuan, so 50 becomes 5000 fen before startPayment reads
					// selectedFee.
					selectedFee = gridView.getSelectedAmount() * 100;
					startPayment();
				}

			}
		});
		rootLayout = (RelativeLayout) this.findViewById(ResourceLookup.getId(this,
				"rl_select_amount"));
		gridContainer = (LinearLayout) this.findViewById(ResourceLookup.getId(this,
				"ll_gridview"));
		scrollView = (ScrollView) this.findViewById(ResourceLookup.getId(this,
				"sv_select_amount"));
		amountContainer = (LinearLayout) this.findViewById(ResourceLookup.getId(
				this, "ll_select_amount"));

		rootLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
		gridContainer.setBackgroundColor(Color.parseColor("#FFFFFF"));
		scrollView.setBackgroundColor(Color.parseColor("#FFFFFF"));
		amountContainer.setBackgroundColor(Color.parseColor("#FFFFFF"));

		refreshPayState();
	}

	/**
	 * Reads the pay type from the intent on each call, so the title, list and fee bounds follow
	 * the current extra; the grid is built once, and later calls only swap its data.
	 */
	@Override
	protected final void refreshPayState() {
		Intent intent = getIntent();
		payTypeSchema = (Paytype_Schema) intent.getSerializableExtra(TAG);
		//get充值列表
		chargeList = (ArrayList) PayConfigHelper.getInstance().getChargeList(payTypeSchema);
		//按照支付类型的最小、最大充值金额进行第二层过滤
		chargeList = filterChargeAmountList(chargeList);
		titleBar.setMasterTitle(payTypeSchema.PayTypeDesc+"充值");
		if (gridView == null) {
			gridView = new SelectAmountGridView(this, chargeList,
					new onCallBackGridView() {
						@Override
						public void oncallBack(int selectpos) {
							if (gridAdapter == null)
								gridAdapter = gridView.getImageAdapter();
							gridAdapter.notifyDataSetChanged();
							// A tap refreshes the preview for the tapped amount. Emptying the
							// field afterwards also fires the watcher, which resets
							// inputDenomination to false.
							virtualCurrencyText.setText(NumberUtil.format((calculateActualAmount(gridView.getSelectedAmount())*100), ""));
							amountInput.setText("");
							amountInput.clearFocus();
							amountInput.setCursorVisible(false);
							closedSoftKeyBoard();
						}
					});

			// Landscape puts five amounts per row; any other requested orientation puts three.
			if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) // 判断屏幕方向
				//Screen Orientation 屏幕方向 为横向
				gridContainer.addView(gridView.initLayout(5));
			else
				//Screen Orientation 屏幕方向 为纵向
				gridContainer.addView(gridView.initLayout(3));
		} else {
			gridView.setDataList(chargeList);
		}

		// With no amounts the method returns before the input field is looked up or configured, so
		// the preview and input setup below assume a non-empty list.
		if (chargeList == null || chargeList.size() <= 0) {
			LogUtils2.log("充值金额列表为空~~~~~");
			return;
		}
			// 显示当前选中面额对应的虚拟币数量
			virtualCurrencyText.setText(NumberUtil.format((calculateActualAmount(gridView.getSelectedAmount()) * 100), ""));

			amountInput = (EditText) findViewById(ResourceLookup.getId(this,
					"et_input_amount"));
			if (minChargeAmount > 0)
				amountInput.setHint("最低充值金额" + minChargeAmount + "元");
			amountInput.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Any typed digit switches to typed mode: the grid selection becomes -1 and
					// the adapter redraws, so no cell stays highlighted.
					if (s.length() > 0) {
						inputDenomination = true;
						gridView.setSelectPos(-1);
						// The text is read as whole yuan, and the preview uses the same conversion
						// as a grid tap.
						int inputAmount = Integer.parseInt(amountInput.getText().toString().trim());
						if (gridAdapter == null)
							gridAdapter = gridView.getImageAdapter();
						gridAdapter.notifyDataSetChanged();
						virtualCurrencyText.setText(NumberUtil.format((calculateActualAmount(inputAmount)*100), ""));
					} else {
						// An empty field returns to grid mode without changing the grid's
						// selection.
						inputDenomination = false;
					}
				}
			});
			// Focus shows the cursor again after a grid tap hid it.
			amountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					amountInput.setCursorVisible(true);
				}
			});
			// 输入长度不超过最大充值金额(元)的位数
			String maxAmount = (payTypeSchema.MaxPayFee) / 100 + "";
			LogUtils2.log("最大充值金额：~~~~~" + payTypeSchema.MaxPayFee);
			LogUtils2.log("金额位数：~~~~~" + maxAmount);
			// Example: a MaxPayFee of 500000 fen gives "5000", so at most four digits fit in the
			// field.
			InputFilter[] filters = {new InputFilter.LengthFilter(
					maxAmount.length())};
			amountInput.setFilters(filters);

			amountInput.setSingleLine(true);
			// Allows only the ten digit keys and asks for a numeric keyboard, so no sign or
			// decimal point can be keyed in.
			amountInput.setKeyListener(new NumberKeyListener() {
				@Override
				public int getInputType() {
					return InputType.TYPE_CLASS_NUMBER;
				}
				@Override
				protected char[] getAcceptedChars() {
					return new char[]{'0', '1', '2', '3', '4', '5', '6', '7',
							'8', '9'};
				}
			});
	}

	/**
	 * 按照支付类型的最小、最大充值金额(分)过滤面额列表
	 */
	private ArrayList filterChargeAmountList(List list) {
		// Converts each yuan amount to fen and keeps it only if it lies within the schema's fee
		// bounds, both ends included. With Minpayfee 1000 and MaxPayFee 50000, amounts 10 and 500
		// stay while 5 and 1000 are dropped. A null list gives an empty list.
		ArrayList result = new ArrayList();
		if (list != null) {
			for (Integer amount : (List<Integer>) list) {
				int fee = new BigDecimal(amount.intValue()).multiply(new BigDecimal(100)).intValue();
				if (fee >= payTypeSchema.Minpayfee && fee <= payTypeSchema.MaxPayFee) {
					result.add(amount);
				}
			}
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back logs a pay-type event and finishes the screen, and the key is still passed on to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			switch (payTypeSchema.PayType) {
				case Paytype_Schema.PAY_ACCOUNT_UPPAY:
					Analytics.onEvent(
							"recharge_cupay_backtolist",null);
					break;

				case Paytype_Schema.PAY_ACCOUNT_ALIPAY:
					Analytics.onEvent(
							"recharge_alipay_backtolist",null);
					break;

				case Paytype_Schema.PAY_ACCOUNT_WEIXIN_PAY:
					Analytics.onEvent(
							"recharge_wechatpay_backtolist",null);
					break;

				case Paytype_Schema.PAY_ACCOUNT_TENPAY:
					Analytics.onEvent(
							"recharge_tenpay_backtolist",null);
					break;
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * getter setter
	 */
	public boolean isInputDeno() {
		return inputDenomination;
	}

	/**
	 * Leaving typed mode also empties the field; the null check covers a refreshPayState call that
	 * stopped on an empty list.
	 */
	public void setInputDeno(boolean inputDeno) {
		inputDenomination = inputDeno;
		if (!inputDeno && amountInput != null)
			amountInput.setText("");
	}

	/**
	 * 启动支付
	 */
	private void startPayment() {
		// Locale.US keeps a dot as the decimal separator, which the Float.valueOf call below needs
		// in order to parse the string.
		DecimalFormat dcmFmt = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		BigDecimal amount = new BigDecimal(selectedFee);
		// 充值费率
		BigDecimal feeRate = amount.multiply(new BigDecimal(payTypeSchema.RechrRate).divide(new BigDecimal(100)));
		int fee = feeRate.intValue();
		// A zero deduction skips the dialog. A positive one reports the net amount, so 10000 minus
		// 300 is 9700 fen, formatted as "97.00".
		if (fee > 0) {
			BigDecimal realFee = new BigDecimal(selectedFee - fee);	//实际到账
			String realFeeStr = dcmFmt.format(realFee.divide(new BigDecimal(
					100)));
			LogUtils2.log("实际到账:" + realFeeStr);
			// The template gets the total, the deduction and the net amount in fen; the net amount
			// goes back to fen from the two-decimal string.
			String tips = getString(ResourceLookup.getStringId(
					this, "ipay_sub_game_chargefeee_tips"), NumberUtil.format(
					selectedFee, ""), NumberUtil.format(fee, ""), NumberUtil.format(
					Float.valueOf(realFeeStr) * 100, ""));
			new CommonDialog.Builder(this)
					.setTitle(
							ResourceLookup.getString(this,
									"ipay_common_dialog_title"))
					.setMessage(tips).setCancelable(false)
					.setNeutralButton("继续支付", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							// selectedFee / 100 turns the fen amount back into the whole yuan that
							// buildChargeInfo receives.
							SDKMain.getInstance().startCharge(SDKMain.getInstance().buildChargeInfo(payTypeSchema, selectedFee / 100), SelectAmountActivity.this);
						}
					})
					.setNegativeButton("其他支付方式", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Choosing another payment method closes this screen without charging.
							finish();
						}
					}).show();
		} else {
			SDKMain.getInstance().startCharge(SDKMain.getInstance().buildChargeInfo(payTypeSchema, selectedFee / 100), this);
		}
	}

	/**
	 * 校验输入的金额是否合法
	 *
	 * @param amountInput
	 *            金额输入框
	 */
	private boolean validateAmount(final EditText amountInput) {
		// Returns true and writes selectedFee only when the text parses and its fen value lies
		// within the schema's bounds. An empty field shows a toast without being cleared; a parse
		// failure or an out-of-range value clears the field and shows the matching message.
		String amountStr = amountInput.getText().toString();
		String errorTips = "";
		try {
			if (TextUtils.isEmpty(amountStr)) {
				showToastAtCenter("输入的金额不能为空,请重新输入!");
				return false;
			}
			float fAmount = Float.parseFloat(amountStr);
			if (TextUtils.isEmpty(amountStr)) {
				errorTips = "您输入的金额不正确,请重新输入!";
			} else if ((int) (fAmount * 100) <= 0) {
				errorTips = "输入的最小金额为1元,请重新输入!";
			} else if (fAmount * 100 > payTypeSchema.MaxPayFee) {
				errorTips = "您最多可支付" + (payTypeSchema.MaxPayFee / 100) + "元";
			} else if (fAmount * 100 < payTypeSchema.Minpayfee) {
				errorTips = "您最少需支付" + (payTypeSchema.Minpayfee / 100) + "元";
			} else {
				selectedFee = (int) (Float.parseFloat(amountStr) * 100);
				return true;
			}
		} catch (Exception e) {
			errorTips = "您输入的金额不合法,请重新输入!";
			amountInput.setText("");
			showToastAtCenter(errorTips);
			return false;
		}
		LogUtils2.log("最大充值金额：" + payTypeSchema.MaxPayFee);
		amountInput.setText("");
		showToastAtCenter(errorTips);
		return false;
	}

	/**
	 * @Description 通过金额计算兑换的游戏币数量
	 *
	 * @param charge_price
	 * @return
	 */
	private double calculateActualAmount(int charge_price) {
		BigDecimal factor = new BigDecimal(10);	//扣除费率后按1:10兑换
		// Example: 100 yuan at RechrRate 5 loses 5, and the remaining 95 converts to 950.0;
		// callers multiply the result by 100 before formatting it.
		BigDecimal price = new BigDecimal(charge_price);
		BigDecimal fee = price.multiply(
				new BigDecimal(payTypeSchema.RechrRate).divide(new BigDecimal(
						100)));
		return price.subtract(fee).multiply(factor).doubleValue();
	}

	@Override
	public void onClick(View v) {

	}
}
