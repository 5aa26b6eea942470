/*
 * A cashier screen that shows the wares name, price, bean balance, fee tip, promotion notice,
 * available pay types and an optional ad image, all read from the Cashier and SDKMain singletons.
 * onCreate picks a landscape or portrait layout from the requested orientation, binds the views
 * and wires the click handlers, then calls refreshUI to fill them. refreshUI also runs from
 * onResume and refreshPayState, so it runs twice when the screen first opens, and each call
 * rebuilds the pay list from scratch. All button clicks go through one onClick that matches view
 * ids from ResourceLookup. Leaving through back or the title area asks for confirmation and
 * reports a cancelled payment.
 */
package com.fentenix.ui.activity.normalpay;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fentenix.interfaces.bean.ADCache;
import com.fentenix.interfaces.bean.cashier.Cashier;
import com.fentenix.interfaces.confighelper.PreferencesHelper;
import com.fentenix.interfaces.network.framwork.ABSHeader;
import com.fentenix.interfaces.network.protocol.schemas.Activity_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Feeinfo_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.sdk.main.FenteNix;
import com.fentenix.sdk.main.SDKMain;
import com.fentenix.ui.activity.PayBaseActivity;
import com.fentenix.ui.activity.ServiceCenterActivity;
import com.fentenix.ui.resource.ResourceLookup;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.ui.widget.ListActionWidget;
import com.fentenix.ui.widget.RemoteImageView;
import com.fentenix.utils.Analytics;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PayHubActivity extends PayBaseActivity implements View.OnClickListener {

	PreferencesHelper preferencesHelper;

	ImageView leftBackIcon;
	TextView leftTitle;
	ImageView rightMsgIcon;
	TextView rightMsg;
	RelativeLayout leftActivityLayout;
	TextView leftMsg;
	LinearLayout rightActivityLayout;

	TextView balance_title;
	TextView balance;
	TextView balance_unit;

	LayoutInflater inflater;

	TextView waresName;
	TextView price;
	TextView feeType;
	ImageView feeInfoMoreIcon;
	LinearLayout noticeLayout;
	TextView noticeText;
	ImageView noticeDeleteIcon;

	TextView chargeButton;
	TextView serviceCenterButton;

	LinearLayout payListLayout;

	LinearLayout account_Layout;

	/**
	 * Holds the pay types for the list view; loadPayTypes clears and refills this same instance,
	 * and the PayTypeListView built on each refresh is given it.
	 */
	List payTypes = new ArrayList();

	ScrollView payListScroll;

	PayTypeListView payTypeListView;

	int payTypeIndex = 0;
	private static final String TAG = PayHubActivity.class.getSimpleName();
	private RelativeLayout adLayout;
	private RemoteImageView adImageView;
	private ImageView adCloseIcon;
	private String adImageUrl;

	/**
	 * Preference key for the flag that stays true until an ad image has been shown once.
	 */
	private final String adIsFirstKey = "key_ad_is_first";
	/**
	 * Preference key for the URL of the last ad shown, which later refreshes compare against to
	 * decide whether a new ad appears.
	 */
	private final String adImageUrlOldKey = "key_ad_imageUrl_old";

	private List activityMenuItems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferencesHelper = new PreferencesHelper(this);
		inflater = getLayoutInflater();

		View rootView;
		// Only the two landscape constants pick the horizontal layout; any other requested
		// orientation, including unspecified, gets the vertical one.
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				|| getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
			rootView = inflater.inflate(ResourceLookup.getLayoutId(this, "ipay_ui_pay_hub_layout_h"), null);
		} else {
			rootView = inflater.inflate(ResourceLookup.getLayoutId(this, "ipay_ui_pay_hub_layout_v"), null);
		}
		setContentView(rootView);

		// long press on the title bar shows the SDK version
		View titleBarView = findViewById(ResourceLookup.getId(this, "v_title_bar_aipay"));
		titleBarView.setOnLongClickListener(new View.OnLongClickListener() {
			public final boolean onLongClick(View view) {
				new CommonDialog.Builder(PayHubActivity.this).setCancelable(true).setTitle("提  示")
						.setMessage("当前支付版本号：" + ABSHeader.Version_SDK).setMessageCenter(true)
						.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
							public final void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
								dialogInterface.cancel();
							}
						}).show();
				// Returning false reports the long press as not consumed, even though the dialog
				// has already been shown.
				return false;
			}
		});
		leftActivityLayout = (RelativeLayout)findViewById(ResourceLookup.getId(this, "rl_left_activity"));
		leftBackIcon = (ImageView)findViewById(ResourceLookup.getId(this, "iv_left_activity_back"));
		leftTitle = (TextView)findViewById(ResourceLookup.getId(this, "tv_left_activity_title"));
		leftMsg = (TextView)findViewById(ResourceLookup.getId(this, "tv_left_activity_msg"));
		rightActivityLayout = (LinearLayout)findViewById(ResourceLookup.getId(this, "ll_right_activity_btn"));
		rightMsg = (TextView)findViewById(ResourceLookup.getId(this, "tv_right_activity_msg"));
		rightMsgIcon = (ImageView)findViewById(ResourceLookup.getId(this, "iv_right_activity_msg"));
		leftMsg.setVisibility(View.GONE);
		rightActivityLayout.setVisibility(View.VISIBLE);
		rightMsg.setVisibility(View.GONE);
		rightMsgIcon.setVisibility(View.VISIBLE);
		leftTitle.setText("星河收银台");
		leftActivityLayout.setOnClickListener(PayHubActivity.this);
		rightActivityLayout.setOnClickListener(PayHubActivity.this);
		balance_title = (TextView)rootView.findViewById(ResourceLookup.getId(this, "tv_balance_title"));
		balance_title.setText("应用豆余额 ：");
		balance_unit = (TextView)rootView.findViewById(ResourceLookup.getId(this, "tv_balance_unit"));
		balance_unit.setText("应用豆");
		balance = (TextView)rootView.findViewById(ResourceLookup.getId(this, "tv_balance"));
		waresName = (TextView)rootView.findViewById(ResourceLookup.getId(this, "tv_wares_name_aipay"));

		price = (TextView)rootView.findViewById(ResourceLookup.getId(this, "tv_price_aipay"));
		feeType = (TextView)rootView.findViewById(ResourceLookup.getId(this, "tv_feetype_aipay"));
		feeInfoMoreIcon = (ImageView)rootView.findViewById(ResourceLookup.getId(this, "iv_more_feeinfo_aipay"));

		noticeLayout = (LinearLayout)rootView.findViewById(ResourceLookup.getId(this, "ll_notice_aipay"));
		noticeText = (TextView)rootView.findViewById(ResourceLookup.getId(this, "tv_notice_aipay"));
		noticeDeleteIcon = (ImageView)rootView.findViewById(ResourceLookup.getId(this, "iv_notice_del_aipay"));

		chargeButton = (TextView)rootView.findViewById(ResourceLookup.getId(this, "btn_charge"));

		payListScroll = (ScrollView)rootView.findViewById(ResourceLookup.getId(this, "sl_pay_list"));

		payListLayout = (LinearLayout)rootView.findViewById(ResourceLookup.getId(this, "ll_pay_list"));

		account_Layout = (LinearLayout)rootView.findViewById(ResourceLookup.getId(this, "ll_account"));

		// In mini mode the whole account area, balance and charge button included, is hidden;
		// refreshUI still fills it.
		if(SDKMain.getInstance().is_mini){
			account_Layout.setVisibility(View.GONE);
		}else{
			account_Layout.setVisibility(View.VISIBLE);
		}
		serviceCenterButton = (TextView)rootView.findViewById(ResourceLookup.getId(this, "tv_pay_hub_service_center"));

		chargeButton.setOnClickListener(this);
		serviceCenterButton.setOnClickListener(this);

		noticeDeleteIcon.setOnClickListener(this);
		noticeText.setOnClickListener(this);

		adLayout = (RelativeLayout)rootView.findViewById(ResourceLookup.getId(this, "remoteImageView_layout"));
		// The empty listener makes the ad overlay clickable, so touches on it are consumed and do
		// not reach the pay views underneath.
		adLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		adImageView = (RemoteImageView)rootView.findViewById(ResourceLookup.getId(this, "remoteImageView"));
		adCloseIcon = (ImageView)rootView.findViewById(ResourceLookup.getId(this, "remoteImageView_close"));
		adCloseIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adLayout.setVisibility(View.GONE);
			}
		});

		// Runs before onResume, which calls refreshUI again.
		refreshUI();
	}

	/**
	 * Re-reads every displayed value, so it can be called repeatedly; it hides the right menu area
	 * each time even though onCreate made it visible.
	 */
	public void refreshUI() {

		Feeinfo_Schema feeinfo_Schema = SDKMain.getInstance().getCurFeeInfo();
		waresName.setText(Cashier.instance().getWaresName());
		// The fee tip always comes from the first fee-info entry; with an empty list the previous
		// text is left as it was.
		if (Cashier.instance().getmFeeinfoSchema().size() > 0)
			feeType.setText(((Feeinfo_Schema) Cashier.instance().getmFeeinfoSchema().get(0)).FeeTip);

		// Price is in hundredths: 1234 becomes 12.34. Dividing by a power of ten always
		// terminates, so BigDecimal.divide needs no rounding mode.
		price.setText(new BigDecimal(feeinfo_Schema.Price).divide(new BigDecimal(100)).setScale(2) + "");
		// Balance is stored in tenths: 57 becomes 5.7 beans.
		balance.setText(new BigDecimal(Cashier.instance().getBalance()).divide(new BigDecimal(10)).setScale(1) + "");

		chargeButton.setVisibility(View.VISIBLE);
		rightActivityLayout.setVisibility(View.INVISIBLE);

		// The more-info icon appears only when there is more than one fee option to choose from.
		if (Cashier.instance().getmFeeinfoSchema().size() > 1) {
			feeInfoMoreIcon.setVisibility(View.VISIBLE);
		} else {
			feeInfoMoreIcon.setVisibility(View.GONE);
		}
		if (Cashier.instance().getActivityList().size() > 0) {
			noticeLayout.setVisibility(View.VISIBLE);
			noticeText.setText(joinActivityTitles());
		} else {
			noticeLayout.setVisibility(View.GONE);
		}
		// The list is refilled before the new PayTypeListView reads it, and the old views are
		// removed so entries do not pile up across refreshes.
		loadPayTypes();
		payTypeListView = new PayTypeListView(this, payTypes);
		payListLayout.removeAllViews();
		payListLayout.addView(payTypeListView.initLayout());

		this.adImageUrl = ADCache.getInstance().getADUri();
		String adImageUrlOld = preferencesHelper.getString(adImageUrlOldKey, "");
		boolean adIsFirst = preferencesHelper.getBoolean(adIsFirstKey, true);
		// On first use a non-null URL is shown and stored, and the flag is cleared. A null URL
		// hides the ad but leaves the flag set, so the next refresh still counts as a first
		// showing.
		if (adIsFirst) {
			if (adImageUrl != null) {
				adImageView.setImage(adImageUrl, adLayout);
				preferencesHelper.put(adImageUrlOldKey, adImageUrl);
				preferencesHelper.put(adIsFirstKey, false);
			} else {
				adLayout.setVisibility(View.GONE);
			}

		} else {
			// An empty stored URL keeps the ad hidden for good once the first-time flag is
			// cleared. A null current URL hides the ad and keeps the stored one.
			if (adImageUrl != null && !TextUtils.isEmpty(adImageUrlOld) && !adImageUrlOld.equals(adImageUrl)) {
				adImageView.setImage(adImageUrl, adLayout);
				preferencesHelper.put(adImageUrlOldKey, adImageUrl);
				preferencesHelper.put(adIsFirstKey, false);
			} else {
				adLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Copies the activity list and joins the titles, each prefixed by four spaces; titles "A" and
	 * "B" give "    A    B".
	 */
	private static String joinActivityTitles() {
		StringBuilder titles = new StringBuilder();
		List<Activity_Schema> activity_SchemasList = new ArrayList<Activity_Schema>();
		activity_SchemasList.addAll(Cashier.instance().getActivityList());
		for (Activity_Schema activity_Schema : activity_SchemasList) {
			titles.append("    " + activity_Schema.Title);
		}
		return titles.toString();
	}

	public void onClick(View v) {
		int id = v.getId();
		// The title back area asks for the same confirmation as the back key, but without logging
		// the cancel event.
		if (id == ResourceLookup.getId(this, "rl_left_activity")) {
			showAbandonDialog();
		} else if (id == ResourceLookup.getId(this, "ll_right_activity_btn")) {
			// A not-logged-in status only logs an event; no menu is shown.
			if (SDKMain.getInstance().getUserStatus().equals("Q")) {// 未登录
				Analytics.onEvent("cashier_click_login", null);
				return;
			} else if (SDKMain.getInstance().getUserStatus().equals("R")
					|| SDKMain.getInstance().getUserStatus().equals("T")) {// 已登录//小额
																	// "R"普通、"T"小额
				ListActionWidget listActionWidget = new ListActionWidget(PayHubActivity.this);
				if (SDKMain.getInstance().getUserStatus().equals("R")) {
					activityMenuItems = new ArrayList<String>();
					activityMenuItems.add("设置支付密码");
					activityMenuItems.add("切换帐号");
					activityMenuItems.add("服务中心");
				} else if (SDKMain.getInstance().getUserStatus().equals("T")) {
					activityMenuItems = new ArrayList<String>();
					activityMenuItems.add("修改支付密码");
					activityMenuItems.add("修改小额免密");
					activityMenuItems.add("切换帐号");
					activityMenuItems.add("服务中心");
				}

				if (activityMenuItems != null && activityMenuItems.size() != 0) {
					listActionWidget.initData(activityMenuItems, new AdapterView.OnItemClickListener() {
						public final void onItemClick(AdapterView adapterView, View view, int position, long itemId) {
							// Only the service-center entry opens a screen. The other entries only
							// log an event, and every entry closes the popup afterwards.
							if (SDKMain.getInstance().getUserStatus().equalsIgnoreCase("R")) {
								switch (position) {
								case 0:
									Analytics.onEvent("cashier_click_paypassword", null);
									break;
								case 1:
									Analytics.onEvent("cashier_click_accountchange", null);
									break;
								case 2:
									Analytics.onEvent("cashier_click_ipayhelp", null);
									serviceCenter();
									break;
								default:
									break;
								}
							} else if (SDKMain.getInstance().getUserStatus().equalsIgnoreCase("T")) {
								switch (position) {
								case 0:
									Analytics.onEvent("cashier_click_paypassword", null);
									break;
								case 1:// 小额免密
									Analytics.onEvent("cashier_click_smallvalue", null);
									break;
								case 2:
									Analytics.onEvent("cashier_click_accountchange", null);
									break;
								case 3:
									Analytics.onEvent("cashier_click_ipayhelp", null);
									serviceCenter();
									break;
								default:
									break;
								}
							}
							listActionWidget.dismiss();
						}
					});

					listActionWidget.show(rightActivityLayout, 0);
				}

			}
		} else if (id == ResourceLookup.getId(this, "btn_charge")) {// 充值
			Analytics.onEvent("cashier_click_recharge", null);

			Intent chargeIntent = new Intent();
			chargeIntent.setClass(this, ChargeActivity.class);
			startActivity(chargeIntent);

		} else if (id == ResourceLookup.getId(this, "iv_notice_del_aipay")) {
			noticeLayout.setVisibility(View.GONE);
		} else if (id == ResourceLookup.getId(this, "tv_notice_aipay")) {
			// Only the first promotion's Url is opened, even when the notice text joins several
			// titles.
			if (Cashier.instance().getActivityList().size() > 0) {
				Activity_Schema activity_Schema = (Activity_Schema) Cashier.instance().getActivityList().get(0);
				// TextUtils.isEmpty already rejects a null or empty Url, so only non-empty links
				// go on.
				if (!TextUtils.isEmpty(activity_Schema.Url) && activity_Schema != null && !"".equals(activity_Schema.Url)) {
					String hrefUrl = activity_Schema.Url;
					// 如果包含http://就直接使用，否则加上http://

					if (hrefUrl.startsWith("http://") || hrefUrl.startsWith("https://")) {
						Intent in_hrefUrl = new Intent();
						in_hrefUrl.setAction("android.intent.action.VIEW");
						Uri content_url_hrefUrl = Uri.parse(hrefUrl);
						in_hrefUrl.setData(content_url_hrefUrl);
						startActivity(in_hrefUrl);
					} else {
						Intent in_hrefUrl = new Intent();
						in_hrefUrl.setAction("android.intent.action.VIEW");
						Uri content_url_hrefUrl = Uri.parse("http://" + hrefUrl);
						in_hrefUrl.setData(content_url_hrefUrl);
						startActivity(in_hrefUrl);
					}
				}
			}
		} else if (id == ResourceLookup.getId(this, "tv_pay_hub_service_center")) {// 服务中心
			Analytics.onEvent("cashier_click_appchinahelp", null);
			Intent serviceCenterIntent = new Intent(this, ServiceCenterActivity.class);
			startActivity(serviceCenterIntent);
		}
	}

	/**
	 * Copies SDKMain's filtered pay types into the shared payTypes list, clearing it first so
	 * repeated refreshes do not duplicate entries.
	 */
	private void loadPayTypes() {
		payTypes.clear();
		for (Paytype_Schema paytype : (List<Paytype_Schema>) SDKMain.getInstance().getmFilterPayType()) {
			payTypes.add(paytype);
		}
	}

	@Override
	protected final void refreshPayState() {
		refreshUI();
	}

	@Override
	public void onBackPressed() {
		// While the ad overlay is visible, back does nothing, and super.onBackPressed is never
		// called, so the key never finishes the activity directly.
		if (!adLayout.isShown()) {
			Analytics.onEvent("cashier_click_canncel", null);
			showAbandonDialog();
		}

	}

	/**
	 * The button labelled "确  定" is set as the negative button and is the one that reports
	 * PAY_CANCEL. The positive button, labelled "取  消", only closes the dialog.
	 */
	private void showAbandonDialog() {
		new CommonDialog.Builder(this).setCancelable(true).setTitle("提  示").setMessage("确认放弃购买商品？")
				.setMessageCenter(true)
				.setNegativeButton("确  定", new DialogInterface.OnClickListener() {
					public final void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
						dialogInterface.cancel();
						// Reports a cancel with an empty second argument and a fixed message,
						// after the dialog has been dismissed.
						onPayResultCallcak(FenteNix.PAY_CANCEL, "", "取消支付");
					}
				}).setPositiveButton("取  消", new DialogInterface.OnClickListener() {
					public final void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
						dialogInterface.cancel();
					}
				}).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads Cashier and SDKMain values after coming back from ChargeActivity,
		// ServiceCenterActivity or a link opened in another app.
		refreshUI();
	}
}
