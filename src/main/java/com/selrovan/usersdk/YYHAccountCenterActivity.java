/*
 * Shows the signed-in user's account center: a header with nickname, account name, avatar and a
 * balance, above a three-page pager for account, gift and message fragments, with a tab row and a
 * sliding cursor image that track the pager. onCreate runs a login check and reads the launch
 * extras, then builds the views, then sizes the screen and loads data, and this order matters
 * because later steps use fields set by earlier ones. The balance is fetched by request id 218 and
 * its answer arrives in handleSuccessMessage. The recharge button starts a payment that the paying
 * flag keeps from starting twice.
 */
package com.selrovan.usersdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.fentenix.interfaces.authentactor.AccountBean;
import com.fentenix.interfaces.callback.IPayRechargeCallback;
import com.telmevia.sdk.YYHSDKAPI;

import java.util.Locale;

/**
 * Acts as the callback for the account fragment (account refresh and exit) and for the message
 * fragment (unread state changes).
 */
public class YYHAccountCenterActivity extends YYHFragmentActivity implements View.OnClickListener,
		YYHAccountAccountFragment.AccountCenterCallback, YYHAccountMessageListFragment.OnUnReadCallback {

	private ViewPager viewPager;
	private TextView nicknameView;
	private TextView accountView;
	private TextView sumView;
	private ImageView msgUnreadView;

	/**
	 * Tab index i matches pager page i, so tabs, pages and cursor positions share the numbering 0
	 * to 2.
	 */
	private TextView[] tabViews;
	private ImageView cursorView;

	private WidgetCircleImageView avatarView;

	private int startPage;
	private int msgFromPage;
	/**
	 * Left margin in pixels that centers the cursor image inside the first third of activityWidth;
	 * set in loadData.
	 */
	private float cursorOffset;
	private int activityWidth;
	/**
	 * True from the start of a recharge until its result callback fires.
	 */
	private boolean paying;
	private RequestQueue imageQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity finishes before any view is built when the check fails, so initViews and
		// loadData never run on a signed-out screen.
		if (!checkLoginState()) {
			finish();
			return;
		}

		// initViews must come first, because loadData sets the pager adapter and writes into views
		// that it finds.
		initViews();
		loadData();
	}

	private boolean checkLoginState() {
		if (!AccountManager.isLogin()) {
			return false;
		}

		int loginId = GlobalUtils.getLoginId();
		String loginKey = GlobalUtils.getLoginKey();

		Intent intent = getIntent();
		// Missing extras default to page 0 for both pagers and to fullscreen on.
		startPage = intent.getIntExtra("startPage", 0);
		msgFromPage = intent.getIntExtra("msgFromPage", 0);
		boolean fullscreen = intent.getBooleanExtra("fullscreen", true);

		GlobalUtils.setScreenOrientation(this, Configuration.ORIENTATION_PORTRAIT);
		if (fullscreen) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		// Portrait orientation and the fullscreen flag are already applied by this point, even
		// when this check then fails.
		if (loginId == 0 || TextUtils.isEmpty(loginKey)) {
			return false;
		}

		return true;
	}

	private void initViews() {
		setContentView(ResourceUtils.getLayoutId(getBaseContext(), "yyh_activity_accountcenter"));
		viewPager = (ViewPager) findViewById(ResourceUtils.getId(getBaseContext(), "yyh_center_pagercontainer"));
		ImageView closeView = (ImageView) findViewById(ResourceUtils.getId(getBaseContext(), "iv_close"));
		avatarView = (WidgetCircleImageView) findViewById(ResourceUtils.getId(getBaseContext(), "niv_icon"));
		Button chongzhiBtn = (Button) findViewById(ResourceUtils.getId(getBaseContext(), "yyh_btn_chongzhi"));
		nicknameView = (TextView) findViewById(ResourceUtils.getId(getBaseContext(), "yyh_tv_nickname"));
		accountView = (TextView) findViewById(ResourceUtils.getId(getBaseContext(), "yyh_tv_account"));
		sumView = (TextView) findViewById(ResourceUtils.getId(getBaseContext(), "yyh_tv_sum"));
		msgUnreadView = (ImageView)findViewById(ResourceUtils.getId(getBaseContext(), "yyh_center_msg_unread"));

		tabViews = new TextView[3];
		tabViews[0] = (TextView) findViewById(ResourceUtils.getId(getBaseContext(), "yyh_center_tv_account"));
		tabViews[1] = (TextView) findViewById(ResourceUtils.getId(getBaseContext(), "yyh_center_tv_gift"));
		tabViews[2] = (TextView) findViewById(ResourceUtils.getId(getBaseContext(), "yyh_center_tv_msg"));
		cursorView = (ImageView) findViewById(ResourceUtils.getId(getBaseContext(), "yyh_center_cursor"));
		for (TextView t : tabViews) {
			t.setTextColor(ResourceUtils.getColor(getBaseContext(), "yyh_center_unselected"));
		}

		for (int i = 0; i < tabViews.length; i++) {
			final int t = i;
			tabViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updateCurrentTab(t, true);
					viewPager.setCurrentItem(t);
				}
			});
		}

		closeView.setOnClickListener(this);
		chongzhiBtn.setOnClickListener(this);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				updateCurrentTab(position, false);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				moveCursor(position, positionOffsetPixels);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			private void moveCursor(int position, int positionOffsetPixels) {
				Matrix matrix = new Matrix();
				// A finger drag of positionOffsetPixels across a page moves the cursor a third as
				// far, one tab width; e.g. activityWidth 900 and cursorOffset 120 on page 1
				// dragged 450px gives 120 + 300 + 150 = 570.
				matrix.postTranslate(cursorOffset + activityWidth / 3 * position + positionOffsetPixels / 3, 0);
				cursorView.setImageMatrix(matrix);
			}
		});
		refreshMessageDot();
	}

	/**
	 * The dot shows if either the private-letter flag or the notification flag is still set in
	 * shared preferences.
	 */
	private void refreshMessageDot() {
		if (SpUtils.getBoolean(getBaseContext(), "key_private_letter_unread", false)
				|| SpUtils.getBoolean(getBaseContext(), "key_cp_notification_unread", false)) {
			msgUnreadView.setVisibility(View.VISIBLE);
		} else {
			msgUnreadView.setVisibility(View.GONE);
		}
	}

	private void loadData() {
		// The HTTP handler must exist before the getBalance calls below, which post their results
		// to mHttpHandler.
		initHttpHandler();

		activityWidth = GlobalUtils.setDialogSize(this, 0.9, 0.9).width;
		float cursorWidth = getResources().getDrawable(ResourceUtils.getDrawableId(getBaseContext(), "yyh_cursor")).getIntrinsicWidth();
		// The integer third of the width less the cursor's intrinsic width, halved; e.g. width 900
		// and cursor 60 gives (300 - 60) / 2 = 120.
		cursorOffset = (this.activityWidth / 3 - cursorWidth) / 2;

		Fragment[] fragments = new Fragment[3];
		fragments[0] = new YYHAccountAccountFragment();
		fragments[1] = new YYHAccountGiftFragment();
		// The message fragment gets activityWidth, so activityWidth has to be computed before the
		// fragments are built.
		fragments[2] = YYHAccountMessageListFragment.newInstance(msgFromPage, activityWidth);

		viewPager.setAdapter(new FragmentArrayPagerAdapter(getSupportFragmentManager(), fragments));
		viewPager.setCurrentItem(startPage);
		// force is true here because no scroll event has placed the cursor yet for startPage.
		updateCurrentTab(startPage, true);
		Account account = AccountManager.getCurrentUser();
		bindAccount(account);
		// 218 is the request id that handleSuccessMessage matches to parse the balance.
		mHttpService.getBalance(mHttpHandler, account.userName, 218);
	}

	private void bindAccount(Account account) {
		// One request queue serves the screen until onDestroy stops it; a new cache is built on
		// every bind, including each onAccountUpdate.
		if (imageQueue == null) {
			imageQueue = Volley.newRequestQueue(getBaseContext());
		}
		BitmapLruCache cache = new BitmapLruCache();
		ImageLoader imageLoader = new ImageLoader(imageQueue, cache);

		String nickName = TextUtils.isEmpty(account.nickName) ? account.openName : account.nickName;
		nicknameView.setText(nickName);
		accountView.setText(account.userName);
		// Only URLs starting with "http" are loaded; any other avatarUrl leaves the avatar view as
		// the layout set it.
		if (account.avatarUrl.startsWith("http")) {
			avatarView.setImageUrl(account.avatarUrl, imageLoader);
		}
	}

	@Override
	public void onAccountUpdate() {
		Account account = AccountManager.getCurrentUser();
		bindAccount(account);
		// The balance is fetched again after the account changes.
		mHttpService.getBalance(mHttpHandler, account.userName, 218);
	}

	@Override
	protected void onDestroy() {
		if (imageQueue != null) {
			// Stopping the queue keeps pending avatar requests from delivering into views after
			// the activity is gone.
			imageQueue.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onAccountExit() {
		YYHSDKAPI.logout();
		GlobalUtils.showToast(getBaseContext(), "帐号退出");
		finish();
	}

	@Override
	public void onUnReadCallback() {
		refreshMessageDot();
		// After the dot is refreshed, the host also broadcasts this action so other components can
		// react to the read state.
		sendBroadcast(new Intent("com.selrovan.usersdk.ACTION_READED"));
	}

	@Override
	public void handleSuccessMessage(Message msg) {
		HttpManager.QueuedRequest qr = (HttpManager.QueuedRequest) msg.obj;
		switch (qr.requestId) {
		case 218:
			ApiResult balanceResult = ResponseParser.parseBalance((String) qr.result);
			if (balanceResult.code == 1) {
				// The amount is scaled by 10, rounded to two decimals, then parsed back to a
				// double so trailing zeros drop; e.g. amount 1.234 gives 12.34, and amount 1.5
				// gives "15.00", shown as 15.0.
				sumView.setText("余额：" + Double.parseDouble(String.format(Locale.US, "%.2f", balanceResult.amount * 10.0)) + "豆");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void handleErrorMessage(Message msg) {
	}

	/**
	 * Colors the tab at position as selected and the others as unselected. When force is true it
	 * also jumps the cursor straight to that tab. Callers that get scroll events (page selection)
	 * pass false, because onPageScrolled already moves the cursor.
	 */
	protected void updateCurrentTab(int position, boolean force) {
		for (int i = 0; i < tabViews.length; ++i) {
			if (i == position) {
				tabViews[i].setTextColor(ResourceUtils.getColor(getBaseContext(), "yyh_center_selected"));
				tabViews[i].invalidate();
			} else {
				tabViews[i].setTextColor(ResourceUtils.getColor(getBaseContext(), "yyh_center_unselected"));
				tabViews[i].invalidate();
			}
		}

		if (force) {
			Matrix matrix = new Matrix();
			// Same position as moveCursor with no drag, e.g. page 2 with width 900 and offset 120
			// gives 120 + 600 = 720.
			matrix.postTranslate(cursorOffset + activityWidth / 3 * position, 0);
			cursorView.setImageMatrix(matrix);
		}
	}

	public void startPayYYHDou(Activity activity) {
		// A second tap while a recharge is open does nothing.
		if (paying) {
			return;
		}
		String account = AccountManager.getCurrentUser().userName;
		String userId = AccountManager.getCurrentUser().userId + "";
		AccountBean accountBean = new AccountBean();

		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(userId)) {
			GlobalUtils.showToast(activity, "请先登录");
			return;
		}
		accountBean.setLoginName(account);
		accountBean.setUserID(userId);
		// The flag is set only after the login checks pass, so the early returns leave it clear.
		paying = true;

		YYHPayUtils.startRecharge(activity, accountBean, new IPayRechargeCallback() {
			@Override
			public void onRechargeResult(int resultCode, String signValue, String resultInfo) {
				// Any result code clears the flag, so success, failure and cancel all allow a new
				// recharge.
				paying = false;
			}
		});
	}

	@Override
	public void onClick(View view) {
		// Views are matched by looking up their resource ids by name at runtime.
		if (view.getId() == ResourceUtils.getId(getBaseContext(), "yyh_btn_chongzhi")) {
			startPayYYHDou(this);
		} else if (view.getId() == ResourceUtils.getId(getBaseContext(), "iv_close")) {
			finish();
		}
	}

}
