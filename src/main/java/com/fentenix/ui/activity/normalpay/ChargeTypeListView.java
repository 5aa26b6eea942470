/*
 * Builds the list of payment methods for the recharge screen. initLayout wraps a MyListView that
 * grows to its full content height, backed by PayTypeListAdapter. The adapter reads the same
 * chargeTypes list passed to the constructor, plus per-type messages from ViewInfoCache keyed by
 * pay type. Tapping a row logs an analytics event for its type. Game card and phone card types
 * then start a zero-amount charge directly, and every other type opens SelectAmountActivity with
 * the chosen type. The direct-charge branch casts the context, so it must be a ChargeActivity.
 */
package com.fentenix.ui.activity.normalpay;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentenix.interfaces.bean.ViewInfoCache;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.sdk.main.SDKMain;
import com.fentenix.ui.activity.SelectAmountActivity;
import com.fentenix.ui.resource.ResourceLookup;
import com.fentenix.utils.Analytics;

import java.util.List;
import java.util.Map;

// 计费点列表显示
public class ChargeTypeListView implements AdapterView.OnItemClickListener {

	private Context context;
	int selectedIndex = 0; 
	/**
	 * 计费类型
	 */
	List	chargeTypes;
	//显示信息
	Map showInfos;

	public ChargeTypeListView(Context context, List chargeTypes) {
		this.context = context;
		this.chargeTypes = chargeTypes;
		// The message map is read once here, so later cache changes are not seen, and it may be
		// null, which getView handles by hiding the message.
		showInfos = ViewInfoCache.getInstance().getAllShows();
	}

	// 初始化布局
	public LinearLayout initLayout() {
		LinearLayout viewLayout = new LinearLayout(context);
		viewLayout.setOrientation(LinearLayout.VERTICAL);
		viewLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		//具体充值方式列表显示
		MyListView listview = new MyListView(context, null);
		listview.setDividerHeight(0);
		// The adapter is an inner class and reads this object's chargeTypes and showInfos
		// directly.
		listview.setAdapter(new PayTypeListAdapter(context));
		listview.setOnItemClickListener(this);
		// A WRAP_CONTENT height together with MyListView's onMeasure lets the list take the full
		// height of all its rows inside the screen layout.
		viewLayout.addView(listview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return viewLayout;
	}

	public List getListBeans() {
		return chargeTypes;
	}

	// item点击后回调
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Rows map one to one onto chargeTypes, so position indexes it directly, and every element
		// must be a Paytype_Schema.
		Paytype_Schema chargeType = (Paytype_Schema) chargeTypes.get(position);
		// This switch only logs analytics; types without a case, such as the virtual account, log
		// nothing but still reach the branch below.
		switch (chargeType.PayType) {
		case Paytype_Schema.PAY_ACCOUNT_DIANKA:
			/**
			 * 游戏充值卡支付方式按钮点击次数
			 */
			Analytics.onEvent("recharge_click_gamecardspay", null);

			break;
		case Paytype_Schema.PAY_ACCOUNT_UPPAY:
			/**
			 * 银联卡支付方式按钮点击次数
			 */
			Analytics.onEvent("recharge_click_cupay", null);

			break;
		case Paytype_Schema.PAY_ACCOUNT_ALIPAY:
			/**
			 * 支付宝支付方式按钮点击次数
			 */
			Analytics.onEvent("recharge_click_alipay", null);

			break;
		case Paytype_Schema.PAY_ACCOUNT_TENPAY:
			/**
			 * 财付通支付方式按钮点击次数
			 */
			Analytics.onEvent("recharge_click_tenpay", null);

			break;
		case Paytype_Schema.PAY_ACCOUNT_SHENZHOUFU:
			/**
			 * 手机充值卡支付方式按钮点击次数
			 */
			Analytics.onEvent("recharge_click_moblecardspay", null);

			break;
		case Paytype_Schema.PAY_ACCOUNT_WEIXIN_PAY:
			/**
			 * 微信支付方式按钮点击次数
			 */
			Analytics.onEvent("recharge_click_wechatpay", null);

			break;
		default:
			break;
		}
		
		

		// Card types skip amount entry and charge with amount 0. Casting the context throws
		// ClassCastException if this list was built with any context other than a ChargeActivity.
		if (chargeType.PayType == Paytype_Schema.PAY_ACCOUNT_DIANKA || chargeType.PayType == Paytype_Schema.PAY_ACCOUNT_SHENZHOUFU) {
			//游戏充值卡和手机充值卡支付方式直接发起充值，金额为0
			SDKMain.getInstance().startCharge(SDKMain.getInstance().buildChargeInfo(chargeType, 0), (ChargeActivity) context);
		} else {
			//进入要求输入充值金额的页面。
			Intent intent = new Intent();
			// The chosen type travels as an intent extra under SelectAmountActivity.TAG, so
			// Paytype_Schema must be a type putExtra accepts.
			intent.putExtra(SelectAmountActivity.TAG, chargeType);
			intent.setClass(context, SelectAmountActivity.class);
			context.startActivity(intent);
		}
	}

	// 计费列表的适配器
	public class PayTypeListAdapter extends BaseAdapter {

		private Context context;
		LayoutInflater inflater = null;

		public PayTypeListAdapter(Context context) {
			this.context = context;
			//初始化适配器
			inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			//获取划扣类型数量
			return chargeTypes.size();
		}

		@Override
		public Object getItem(int position) {
			// No item or id is exposed through the adapter, so callers must read chargeTypes by
			// position, as onItemClick does.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public class ViewHolder {
			ImageView	icon;
			TextView	nameText;
			TextView	discountText;
			TextView	msgText;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row already holds its ViewHolder as its tag, so the lookups by name run
			// only when a new row is inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(ResourceLookup.getLayout(context, "ipay_ui_pay_type_item"), parent, false);
				holder.icon = (ImageView) convertView.findViewById(ResourceLookup.getId(context, "iv_pay_type_icon"));
				holder.nameText = (TextView) convertView.findViewById(ResourceLookup.getId(context, "tv_pay_type_name"));
				holder.discountText = (TextView) convertView.findViewById(ResourceLookup.getId(context, "tv_pay_type_discount"));
				holder.msgText = (TextView) convertView.findViewById(ResourceLookup.getId(context, "tv_pay_type_msg"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			//计费点内容及样式初始同
			Paytype_Schema chargeType = (Paytype_Schema) chargeTypes.get(position);
			// The icon is chosen by pay type, and any unlisted type falls back to the generic
			// icon.
			int icon = 0;
			switch (chargeType.PayType) {
			case Paytype_Schema.PAY_ACCOUNT_ALIPAY:
				icon = ResourceLookup.getDrawable(context, "ipay_icon_paytype_alipay");
				break;
			case Paytype_Schema.PAY_ACCOUNT_TENPAY:
				icon = ResourceLookup.getDrawable(context, "ipay_icon_paytype_tenpay");
				break;
			case Paytype_Schema.PAY_ACCOUNT_DIANKA:
				icon = ResourceLookup.getDrawable(context, "ipay_icon_paytype_gamecard");
				break;
			case Paytype_Schema.PAY_ACCOUNT_SHENZHOUFU:
				icon = ResourceLookup.getDrawable(context, "ipay_icon_paytype_phonecard");
				break;
			case Paytype_Schema.PAY_ACCOUNT_UPPAY:
				icon = ResourceLookup.getDrawable(context, "ipay_icon_paytype_unionpay");
				break;
			case Paytype_Schema.PAY_ACCOUNT_ViRTUAL:
				icon = ResourceLookup.getDrawable(context, "ipay_icon_paytype_aibeibi");
				break;
			case Paytype_Schema.PAY_ACCOUNT_WEIXIN_PAY:
				icon = ResourceLookup.getDrawable(context, "ipay_icon_paytype_weixin");
				break;
			default:
				icon = ResourceLookup.getDrawable(context, "ipay_icon_aibei");
				break;
			}
			holder.icon.setBackgroundResource(icon);
			holder.nameText.setText(chargeType.PayTypeDesc);
			// The discount label is always hidden.
			holder.discountText.setVisibility(View.GONE);
			if (!(showInfos == null)) {
				// Keys are the pay type as a decimal string, so type 5 looks up "5". A missing or
				// empty message hides the label, and any other text is shown.
				String showInfo = (String) showInfos.get(String.valueOf(chargeType.PayType));
				if (showInfo == null || "".equals(showInfo)) {
					holder.msgText.setVisibility(View.GONE);
				} else {
					holder.msgText.setText(showInfo);
					holder.msgText.setVisibility(View.VISIBLE);
				}
			} else {
				holder.msgText.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	// 按全部内容高度展开的GridView
	public class MyGridView extends GridView {

		public MyGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Integer.MAX_VALUE >> 2 is the largest size that fits a MeasureSpec's size bits. With
			// AT_MOST, the grid measures every row instead of a scrolling window.
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);

			super.onMeasure(widthMeasureSpec, expandSpec);
		}
	}

	// 按全部内容高度展开的ListView
	public class MyListView extends ListView {

		public MyListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// As in MyGridView, the AT_MOST spec makes the list measure all its rows, so it shows
			// every payment method at full height instead of scrolling itself.
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);

			super.onMeasure(widthMeasureSpec, expandSpec);
		}
	}
}
