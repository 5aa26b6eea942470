/*
 * Builds the list of payment methods for a cashier screen and handles taps on them. initLayout
 * wraps a full-height MyListView whose PayTypeListAdapter draws one row per Paytype_Schema in
 * listBeans, with an icon, name, discount label and an optional hint from allShows. A row tap
 * calls onItemClick, which logs an analytics event and then starts payment through SDKMain. The
 * exception is the virtual-currency type when needsRecharge reports the balance is too low: it
 * instead shows a dialog that can open ChargeActivity. The static SDKMain.isClick flag is shared
 * state that blocks repeated taps while a tap is being handled.
 */
package com.fentenix.ui.activity.normalpay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentenix.interfaces.bean.ViewInfoCache;
import com.fentenix.interfaces.bean.cashier.Cashier;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.sdk.main.SDKMain;
import com.fentenix.ui.resource.ResourceLookup;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.utils.Analytics;
import com.fentenix.utils.NumberUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** 支付方式列表视图. */
public class PayTypeListView {
	/**
	 * Raw list whose elements are cast to Paytype_Schema wherever they are read by position, so
	 * any other element type fails with a ClassCastException in getView or onItemClick.
	 */
	List listBeans;
	private Context context;

	public PayTypeListView(Context context, List listBeans) {
		this.context = context;
		this.listBeans = listBeans;
		// Read once at construction; getView consults this map for every row it draws.
		allShows = ViewInfoCache.getInstance().getAllShows();
	}

	public void setListBeans(List listBeans) {
		this.listBeans = listBeans;
	}

	public List getListBeans() {
		return listBeans;
	}

	/**
	 * Looked up with the pay type code turned into a decimal string, so a type of 5 uses key "5";
	 * a null map or a missing or empty value hides the row's hint text.
	 */
	Map allShows;

	public LinearLayout initLayout() {
		LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		LayoutParams mainParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mainLayout.setLayoutParams(mainParams);

		// Built with null attributes; its onMeasure override makes it tall enough to show every
		// row instead of scrolling on its own.
		MyListView list = new MyListView(context, null);
		list.setDividerHeight(0);
		// The adapter is an inner class and reads the outer listBeans field directly, so it always
		// sees the list currently held by this view.
		list.setAdapter(new PayTypeListAdapter(context));
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mainLayout.addView(list, lp);
		return mainLayout;
	}

	/** 列表项视图缓存 */
	final class ViewHolder {
		/**
		 * Views of one inflated row, looked up by resource name once and then kept in the row's
		 * tag so recycled rows skip the findViewById calls.
		 */
		RelativeLayout layoutNormal;

		ImageView iconView;// 图标
		ImageView arrowView;// 箭头视图

		TextView nameView;

		TextView discountView;// 折扣
		TextView msgView;// 提示信息

		LinearLayout bottomLayout;
	}

	/** 处理Adapter. */
	public class PayTypeListAdapter extends BaseAdapter {
		LayoutInflater inflater = null;
		private Context context;

		public PayTypeListAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The row count comes straight from listBeans, so an empty list shows no rows and a
			// null list throws here.
			return listBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// A null convertView means a new row: it is inflated and its holder filled; otherwise
			// the holder stored in the tag by an earlier call is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(ResourceLookup
						.getLayoutId(context,
								"ipay_ui_pay_type_item"), parent, false);
				holder.iconView = (ImageView) convertView
						.findViewById(ResourceLookup.getViewId(
								context, "iv_pay_type_icon"));
				holder.arrowView = (ImageView) convertView
						.findViewById(ResourceLookup.getViewId(
								context, "iv_id_right_arrow"));
				holder.nameView = (TextView) convertView
						.findViewById(ResourceLookup.getViewId(
								context, "tv_pay_type_name"));
				holder.discountView = (TextView) convertView
						.findViewById(ResourceLookup.getViewId(
								context, "tv_pay_type_discount"));
				holder.msgView = (TextView) convertView.findViewById(ResourceLookup.getViewId(context,"tv_pay_type_msg"));
				holder.bottomLayout = (LinearLayout) convertView
						.findViewById(ResourceLookup.getViewId(context,"ll_pay_type_item_bottom"));
				holder.layoutNormal = (RelativeLayout) convertView
						.findViewById(ResourceLookup.getViewId(context,"layout_normal"));

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The listener is replaced on every call because a recycled row may now stand for a
			// different position, and the anonymous class captures the current one.
			holder.layoutNormal.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					 onItemClick(position);
				}
			});

			final Paytype_Schema payType = (Paytype_Schema)listBeans.get(position);
			// Only a virtual-currency type in the first row gets special styling; every other row
			// gets the plain background and arrow with its bottom section hidden.
			if(position == 0 && payType.PayType == Paytype_Schema.PAY_ACCOUNT_ViRTUAL){
				if(needsRecharge(payType)){
					holder.layoutNormal.setBackgroundColor(context.getResources().getColor(ResourceLookup.getColorId(context, "ipay_color_value_1")));
					holder.arrowView.setBackgroundResource(
							ResourceLookup.getDrawableId(context,
									"ipay_ui_right_arrow"));
					holder.bottomLayout.setVisibility(View.GONE);
				}else{
					// With enough balance the bottom section is shown only when further rows
					// follow, so a single-item list never shows it.
					if(listBeans.size() > 1){
						holder.bottomLayout.setVisibility(View.VISIBLE);
					}else{
						holder.bottomLayout.setVisibility(View.GONE);
					}
					
					
				}
			}else{
				holder.layoutNormal.setBackgroundColor(context.getResources().getColor(ResourceLookup.getColorId(context, "ipay_color_value_1")));
				holder.arrowView.setBackgroundResource(
						ResourceLookup.getDrawableId(context,
								"ipay_ui_right_arrow"));
				holder.bottomLayout.setVisibility(View.GONE);
			}


			int resId = 0;
			// Picks the icon by pay type code; any code not listed falls back to a generic icon.
			switch (payType.PayType) {
			case Paytype_Schema.PAY_ACCOUNT_WEIXIN_PAY:
				resId = ResourceLookup.getDrawableId(context,
						"ipay_icon_paytype_weixin");
				break;
			case Paytype_Schema.PAY_ACCOUNT_ViRTUAL:
				resId = ResourceLookup.getDrawableId(context,
						"ipay_icon_paytype_aibeibi");
				break;
			case Paytype_Schema.PAY_ACCOUNT_UPPAY:
				resId = ResourceLookup.getDrawableId(context,
						"ipay_icon_paytype_unionpay");
				break;
			case Paytype_Schema.PAY_ACCOUNT_ALIPAY:
				resId = ResourceLookup.getDrawableId(context,
						"ipay_icon_paytype_alipay");
				break;
			case Paytype_Schema.PAY_ACCOUNT_TENPAY:
				resId = ResourceLookup.getDrawableId(context,
						"ipay_icon_paytype_tenpay");
				break;
			case Paytype_Schema.PAY_ACCOUNT_SHENZHOUFU:
				resId = ResourceLookup.getDrawableId(context,
						"ipay_icon_paytype_phonecard");
				break;
			case Paytype_Schema.PAY_ACCOUNT_DIANKA:
				resId = ResourceLookup.getDrawableId(context,
						"ipay_icon_paytype_gamecard");
				break;
			default:
				resId = ResourceLookup.getDrawableId(context,
						"ipay_icon_aibei");
				break;

			}
			holder.iconView.setBackgroundResource(resId);
			holder.nameView.setText(payType.PayTypeDesc);
			// Only values strictly between 0 and 100 get a label, shown as tenths followed by the
			// character 折: 80 becomes "8折" through integer division, and 85 becomes "8.5折" through
			// float division.
			if (payType.Discount > 0 && payType.Discount < 100) {
				String discountStr = "";

				if (payType.Discount % 10 == 0) {
					discountStr = payType.Discount / 10 + "";
				} else {
					float discount = (float) payType.Discount / 10;
					discountStr = discount + "";
				}
				holder.discountView.setText(discountStr + "折");
				holder.discountView.setVisibility(View.VISIBLE);
			} else {
				holder.discountView.setVisibility(View.GONE);
			}

			// The hint view is shown only when a non-empty message exists for this pay type; every
			// other case hides it, so recycled rows never keep an old hint.
			if (allShows != null) {
				String msg = (String) allShows.get(String
						.valueOf(payType.PayType));
				if (msg != null && !"".equals(msg)) {
					holder.msgView.setText(msg);
					holder.msgView.setVisibility(View.VISIBLE);
				} else {
					holder.msgView.setVisibility(View.GONE);
				}
			} else {

				holder.msgView.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * 处理支付方式的点击.
	 * 
	 * @param position
	 */
	public void onItemClick(int position) {
		// The flag is cleared on entry so further taps are ignored until something sets it back to
		// true.
		if (SDKMain.isClick) {
			SDKMain.isClick = false;
			Paytype_Schema payType = (Paytype_Schema) listBeans.get(position);
			switch (payType.PayType) {
			case Paytype_Schema.PAY_ACCOUNT_ALIPAY:
				Analytics.trackEvent("cashier_click_alipay", null);
				break;
			case Paytype_Schema.PAY_ACCOUNT_WEIXIN_PAY:
				Analytics.trackEvent("cashier_click_wechatpay", null);
				break;
			case Paytype_Schema.PAY_ACCOUNT_UPPAY:
				Analytics.trackEvent("cashier_click_cupay", null);
				break;
			case Paytype_Schema.PAY_ACCOUNT_ViRTUAL:
				// The first-row virtual-currency entry with enough balance logs a different event
				// name from the same type in other cases.
				if (position == 0 && payType.PayType == Paytype_Schema.PAY_ACCOUNT_ViRTUAL
						&& !needsRecharge(payType)) {
					Analytics.trackEvent("quickcashier_click_appchinapay", null);
				} else {
					Analytics.trackEvent("cashier_click_appchinapay", null);
				}
				break;
			case Paytype_Schema.PAY_ACCOUNT_SHENZHOUFU:
				Analytics.trackEvent("cashier_click_mobilecardspay", null);
				break;
			case Paytype_Schema.PAY_ACCOUNT_DIANKA:
				Analytics.trackEvent("cashier_click_gamecardspay", null);
				break;
			case Paytype_Schema.PAY_ACCOUNT_TENPAY:
				Analytics.trackEvent("cashier_click_tenpay", null);
				break;

			default:
				break;
			}
			

			// Only the virtual-currency type can need a recharge; every other type goes straight
			// to startPay below, and on that path the click flag is left false here.
			if(payType.PayType ==Paytype_Schema.PAY_ACCOUNT_ViRTUAL){
				if(needsRecharge(payType)){
					int finalPay = Cashier.instance().getFinalPay(payType);
					int fCost = 0;
					BigDecimal baseValue = new BigDecimal(100);
					// A Discount above 100 marks a surcharge, and the fee is taken out of
					// finalPay: with finalPay 1100 and Discount 110, 1100/110 gives 10.00, times
					// 100 gives a base of 1000, and 1000 × (10/100) gives a fee of 100. When
					// Discount is 100 or less, fCost stays 0.
					if (payType.Discount > 100) {
						// 先算出本值
						fCost = new BigDecimal(finalPay).divide(new BigDecimal(
								payType.Discount), 2, BigDecimal.ROUND_DOWN).multiply(
								baseValue).intValue();
						fCost = new BigDecimal(fCost).multiply(
								(new BigDecimal(payType.Discount -100)).divide(baseValue)).intValue();// 再计算本值下花费的
					}

					// Locale.US fixes the decimal separator to a dot, so Double.valueOf and
					// Float.valueOf below can parse the formatted text; for example 1100 becomes
					// "11.00" and 100 becomes "1.00".
					DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
					String proValString = df.format((new BigDecimal(finalPay))
							.divide(baseValue).doubleValue());
					String costValString = df.format((new BigDecimal(fCost))
							.divide(baseValue).doubleValue());
					String recharge_title = "提示";
					String recharge_msg = null;
					// With no fee, a short message asks the user to confirm going to recharge;
					// otherwise the message gives the total amount and the fee in yuan.
					if(fCost == 0){
						recharge_msg = "应用豆余额不足,确认前往充值?";
					}else{
						recharge_msg = "您共需支付"+NumberUtil.formatAmount(Double.valueOf(proValString)*100 , "")+
								"元，其中手续费"+NumberUtil.formatAmount(Float.valueOf(costValString)*100,"")+
								"元。当前余额不足，请先进行充值!";
					}
					
					new CommonDialog.Builder(context)
					.setCancelable(true)
					.setTitle(recharge_title)
					.setMessage(recharge_msg)
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									dialog.cancel();
									SDKMain.isClick =true;
								}
							})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Analytics.trackEvent(
											"cashier_click_recharge_true", null);
									dialog.dismiss();
									dialog.cancel();
									SDKMain.isClick =true;
									Intent intent = new Intent();
									intent
											.setClass(context,
													ChargeActivity.class);
									context.startActivity(intent);
								}
							}).show();
				}else{
					// The context must be a PayHubActivity for this cast to succeed.
					SDKMain.getInstance().startPay(SDKMain.getInstance().bulidPayInfo(payType), (PayHubActivity) context);
				}
				
				// Runs right after show(), which does not wait for the dialog, so the flag is
				// restored while the dialog is still open.
				SDKMain.isClick = true;
			}else{
				SDKMain.getInstance().startPay(
						SDKMain.getInstance().bulidPayInfo(payType),
						(PayHubActivity) context);
			}
		}
	}

	/** true:应用豆不足， false:充足 */
	private static boolean needsRecharge(Paytype_Schema payType) {
		// Returns true only when the pay type is virtual currency and the amount Cashier computes
		// for it is more than the balance: a finalPay of 600 against a balance of 500 returns
		// true, and an equal amount returns false.
		boolean isRecharge = false;
		int finalPay = Cashier.instance().getFinalPay(payType);
		int balance = Cashier.instance().getBalance();
		if (finalPay > balance && payType.PayType == Paytype_Schema.PAY_ACCOUNT_ViRTUAL) {
			isRecharge = true;
		}
		return isRecharge;
	}

	/** 自定义网格视图 */
	public class MyGridView extends GridView {
		public MyGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// A measure spec's size field has 30 bits, so Integer.MAX_VALUE >> 2 is the largest
			// size it can hold; with AT_MOST the grid measures all its children and takes their
			// full height.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/** 自定义列表视图. */
	public class MyListView extends ListView {
		public MyListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Same AT_MOST trick as MyGridView: the list lays out every row at full height, which
			// lets initLayout's wrap-content parameters cover the whole list.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
