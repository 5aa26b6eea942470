/*
 * Shows the recharge screen. It inflates its layout by resource name, fills in the title bar, and
 * puts the pay-type list built by ChargeTypeListView from SDKMain's charge types into a container.
 * Leaving through the title bar's left area or the back key logs an analytics event. It then
 * either finishes at once or, when SDKMain's is_from_cp is set, asks for confirmation first.
 * Confirming reports a cancel result that carries the cashier balance divided by ten, and a long
 * press on the title bar shows the SDK version in a dialog.
 */
package com.fentenix.ui.activity.normalpay;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentenix.interfaces.bean.cashier.Cashier;
import com.fentenix.interfaces.network.framwork.ABSHeader;
import com.fentenix.sdk.main.FenteNix;
import com.fentenix.sdk.main.SDKMain;
import com.fentenix.ui.activity.PayBaseActivity;
import com.fentenix.ui.resource.ResourceLookup;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.utils.Analytics;

import java.math.BigDecimal;

/**
 * <h1>充值Activity</h1>
 */
public class ChargeActivity extends PayBaseActivity implements View.OnClickListener {
	public static final int PARM_INT_REQUEST_PAGE_CODE = 800;
	RelativeLayout titleLeftLayout; //标题栏左侧布局
	ImageView backIcon;  //标题栏左侧返回图标
	TextView titleText; //标题栏左侧标题布局
	TextView leftMsgText; //保留，未用
	TextView rightMsgText; //标题栏右侧信息，未用
	LinearLayout chargeListLayout; // 具体计费点列表布局
	TextView  yingyongdouText; //货币名

	/**
	 * Empty and final, so this screen does no pay-state refresh and subclasses cannot add one
	 * here.
	 */
	@Override
	protected final void refreshPayState() {
	}	
	
	/**
	 * 设置Activty标题，各控件属性
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layouts and view ids are resolved by name through ResourceLookup, so every name string
		// in this class must match the packaged resources exactly.
		this.setContentView(ResourceLookup.getLayout(this, "ipay_ui_charge_layout"));
		
		((TextView) this.findViewById(ResourceLookup.getId(this, "v_title_bar_aipay")).findViewById(ResourceLookup.getId(this, "tv_left_activity_msg"))).setText("示例收银台");

		 this.findViewById(ResourceLookup.getId(this, "v_title_bar_aipay")).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
			        new CommonDialog.Builder(ChargeActivity.this)
			                .setCancelable(true)
			                .setTitle("提  示")
			                .setMessage("当前支付版本号："+ ABSHeader.Version_SDK)
			                .setMessageCenter(true)
			                .setPositiveButton("确  定", new DialogInterface.OnClickListener() {
			                        public void onClick(DialogInterface dialog, int whichButton) {
			                                dialog.dismiss();
			                                dialog.cancel();
			                        }
			                }).show();
				// Returning false reports the long click as not consumed, so other handling of the
				// long press can still run after the dialog opens.
				return false;
			}
		});
		 
		titleLeftLayout = (RelativeLayout) this.findViewById(ResourceLookup.getId(this, "rl_left_activity"));
		backIcon = (ImageView) this.findViewById(ResourceLookup.getId(this, "iv_left_activity_back"));
		titleText = (TextView) this.findViewById(ResourceLookup.getId(this, "tv_left_activity_title"));
		leftMsgText = (TextView) this.findViewById(ResourceLookup.getId(this, "tv_left_activity_msg"));
		rightMsgText = (TextView) this.findViewById(ResourceLookup.getId(this, "tv_right_activity_msg"));
		yingyongdouText = (TextView)this.findViewById(ResourceLookup.getId(this, "tv_yingyongdou"));

		titleText.setText("充值应用豆");	

		yingyongdouText.setText("应用豆"); 
		
		
		chargeListLayout = (LinearLayout) this.findViewById(ResourceLookup.getId(
						this, "ll_charge_listview"));
		// Only the left title area gets this activity as its click listener, which is why onClick
		// checks for that one id.
		titleLeftLayout.setOnClickListener(this);

		//展示计费点列表
		ChargeTypeListView view = new ChargeTypeListView(this, SDKMain.getInstance().getChargeType());
		// Clearing the container first keeps a single list in it even if this code runs again on
		// the same layout.
		chargeListLayout.removeAllViews();
		chargeListLayout.addView(view.initLayout());
	}

	@Override
	public void onClick(View v) {
		// Ids are compared against the looked-up value, because the resource id is not a
		// compile-time constant here.
		if (v.getId() == ResourceLookup.getId(this, "rl_left_activity")) {
			/**
			 * 充值点击取消按钮次数
			 */
			Analytics.onEvent("recharge_click_canncel", null);
			//返回按钮提示用户
			if(SDKMain.getInstance().is_from_cp){
				showCancelConfirm();
			}else{
				finish();
			}
		}
	}
	
	//点击返回按钮自带点击事件
	public void onBackPressed(){
		// super.onBackPressed is never called, so the default finish is replaced by this choice.
		// Unlike onClick, the event is logged after the decision.
		if(SDKMain.getInstance().is_from_cp){
			showCancelConfirm();
		}else{
			finish();
		}
		/**
		 * 充值点击取消按钮次数
		 */
		Analytics.onEvent("recharge_click_canncel", null);
	}
	
	/**
	 * 返回按钮或者RL_left点击时候跳出对话框提示用户
	 */
	private void showCancelConfirm() {
		CommonDialog.Builder builder = new CommonDialog.Builder(ChargeActivity.this);
		builder.setCancelable(true);
		builder.setTitle("提  示");
		builder.setMessage("确认放弃充值？");
		builder.setMessageCenter(true);
		builder.setNegativeButton("取  消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						dialog.cancel();
					}
				});
		builder.setPositiveButton("确  定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						dialog.cancel();
						//充值取消的反馈信息
						BigDecimal amountBd = new BigDecimal(Cashier.instance().getBalance());
						BigDecimal ten=new BigDecimal(10);
						String mountAfter = amountBd.divide(ten).setScale(1).toString();	
						// Hands the cancel status, the converted amount and the message to the
						// base activity's result callback.
						ChargeActivity.this.onRechargeResultCallcak(FenteNix.PAY_CANCEL, mountAfter, "取消充值");
					}
				});
		builder.show();		
	}
}
