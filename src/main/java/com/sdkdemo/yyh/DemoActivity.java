/*
 * Builds a scrollable column of six buttons above a text log, all in code, then sets up the SDK in
 * debug mode against its test server, using the CPInfo from the launching intent. Each button's id
 * is its label's position plus one, and onClick maps that id to one SDK call: splash, login, pay,
 * account centre, toolbar toggle or logout. Every callback, including the account-switch and
 * logout callbacks passed to init, reports through show. show writes to standard output and
 * appends to the on-screen log that screenText returns.
 */
package com.sdkdemo.yyh;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selrovan.usersdk.Account;
import com.selrovan.usersdk.ErrorMsg;
import com.telmevia.sdk.AccountCallback;
import com.telmevia.sdk.CPInfo;
import com.telmevia.sdk.LoginCallback;
import com.telmevia.sdk.PayParams;
import com.telmevia.sdk.PayResultCallback;
import com.telmevia.sdk.YYHSDKAPI;

/**
 * 演示游戏：初始化SDK，并用按钮调用闪屏、登录、支付、用户中心、悬浮窗和退出登录
 */
public class DemoActivity extends Activity implements View.OnClickListener {

	/** CPInfo的各项参数（应用编号、登录编号和密钥、签名密钥），由启动方传入 */
	public static final String EXTRA_CPINFO = "cpinfo";

	private TextView output;
	/**
	 * Holds the last toolbar state sent by button 5; it starts false, so the first tap shows the
	 * toolbar.
	 */
	private boolean toolbarShown;
	/**
	 * Holds the result of YYHSDKAPI.init; it is package-private, so code in the same package can
	 * read it after onCreate.
	 */
	boolean initResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		String[] labels = { "闪屏", "登录", "支付", "用户中心", "悬浮窗", "退出登录" };
		for (int i = 0; i < labels.length; i++) {
			Button button = new Button(this);
			button.setText(labels[i]);
			// Ids 1 to 6 follow the order of labels, and onClick switches on these same numbers,
			// so reordering labels changes which call each button makes.
			button.setId(i + 1);
			button.setOnClickListener(this);
			layout.addView(button);
		}
		output = new TextView(this);
		layout.addView(output);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(layout);
		setContentView(scroll);

		// This is null when the launcher sent no cpinfo extra, and the null still goes to init.
		CPInfo cpInfo = (CPInfo) getIntent().getSerializableExtra(EXTRA_CPINFO);
		if (cpInfo != null) {
			// These override whatever the launcher set: an account is required and the UI is fixed
			// to portrait.
			cpInfo.needAccount = true;
			cpInfo.orientation = CPInfo.PORTRAIT;
		}
		// Debug mode and the test server are set before init runs.
		YYHSDKAPI.setDebugModel(true);
		YYHSDKAPI.connectTestServer(this, true);
		initResult = YYHSDKAPI.init(this, cpInfo, new AccountCallback() {
			@Override
			public void onSwitchAccount(Account account, Account lastAccount) {
				show("切换账号: " + name(lastAccount) + " -> " + name(account));
			}

			@Override
			public void onLogout() {
				show("已退出登录");
			}
		});
		show("init: " + initResult);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 1:
			YYHSDKAPI.startSplash(this, 0xFF3F51B5, 3000);
			break;
		case 2:
			YYHSDKAPI.login(this, new LoginCallback() {
				@Override
				public void onLoginSuccess(Activity context, Account account) {
					show("登录成功: " + name(account));
				}

				@Override
				public void onLoginCancel() {
					show("登录取消");
				}

				@Override
				public void onLoginError(Activity context, ErrorMsg errorMsg) {
					show("登录错误: " + errorMsg.status + " " + errorMsg.message);
				}
			});
			break;
		case 3:
			// The cp order id is the click time in milliseconds, e.g. 1700000000000 becomes the
			// string "1700000000000".
			PayParams params = new PayParams().buildWaresid(1).buildWaresName("金币")
					.buildPrice(0.01f).buildCporderid(String.valueOf(System.currentTimeMillis()))
					.buildCpprivateinfo("demo");
			YYHSDKAPI.startPay(this, params, new PayResultCallback() {
				@Override
				public void onPaySuccess(int resultCode, String message) {
					show("支付成功: " + resultCode + " " + message);
				}

				@Override
				public void onPayFaild(int resultCode, String message) {
					show("支付失败: " + resultCode + " " + message);
				}
			});
			break;
		case 4:
			YYHSDKAPI.openAccountCenter(this);
			break;
		case 5:
			// The state flips first and the new value is sent, so the first tap sends true and the
			// second false.
			toolbarShown = !toolbarShown;
			YYHSDKAPI.showToolbar(toolbarShown);
			break;
		case 6:
			YYHSDKAPI.logout();
			break;
		}
	}

	private static String name(Account account) {
		// A null account prints as 无, so the callbacks can pass either account without a check.
		return account == null ? "无" : account.userName;
	}

	void show(String line) {
		// Each line goes to standard output with a [demo] prefix and is also appended to the
		// screen, followed by a newline.
		System.out.println("[demo] " + line);
		output.append(line + "\n");
	}

	/** 当前屏幕上的文字 */
	public String screenText() {
		// Returns every line shown since creation, each ending in a newline.
		return output.getText().toString();
	}
}
