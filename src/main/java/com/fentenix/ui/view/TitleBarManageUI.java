package com.fentenix.ui.view;

import android.content.Context;
import android.view.View;

import com.fentenix.pay.channel.gamepay.TitleBarManage_subGmagePay;

/**
 * The cashier's title bar (master title, sub title, back area); it binds the same views as the
 * game-card pay screen's title bar.
 */
public class TitleBarManageUI extends TitleBarManage_subGmagePay {

	/**
	 * view is the title bar's root view, which is the one found as "title_bar" in
	 * ServiceCenterActivity.
	 */
	public TitleBarManageUI(Context context, View view) {
		super(context, view);
	}
}
