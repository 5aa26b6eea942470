/*
 * Shows the current user's account center: phone binding, password, real-name authentication
 * state, two web pages, logout and switching to a sub-account. onViewCreated fills each row once
 * from AccountManager.getCurrentUser(). Clicks open a FormDialog or an AccountListDialog, whose
 * actions call mHttpService with a request id, and handleSuccessMessage picks the reply handler by
 * that same id (260 bind phone, 261 change password, 262 sub-account list, 263 switch account, 264
 * verify old phone, 265 set password). The host activity must implement AccountCenterCallback,
 * which is checked in onCreate. A local broadcast receiver, registered with the view and
 * unregistered in onDestroyView, refreshes the authentication row.
 */
package com.selrovan.usersdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.fentenix.core.util.HashUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class YYHAccountAccountFragment extends YYHFragment implements View.OnClickListener {

	/**
	 * Implemented by the host activity, not by a listener object; onAccountExit is fired by the
	 * logout row and onAccountUpdate after a successful account switch.
	 */
	interface AccountCenterCallback {

		/**
		 * 用户退出帐号
		 */
		public void onAccountExit();
		
		/**
		 * 账号信息更新
		 */
		public void onAccountUpdate();
	}
	
	private View bindingLayout;
	private View pwdLayout;
	private View pwdLine;
	private TextView bindingText;
	private TextView bindingTitle;
	private TextView passwordText;
	private TextView passwordTips;
	private TextView authenticationTips;
	/**
	 * Last form dialog shown; success handlers dismiss it, and each showFormDialog call replaces
	 * it.
	 */
	private FormDialog formDialog;
	/**
	 * Created only by showAccountSwitcher; the 262 and 263 handlers use it without a null check,
	 * so those replies must follow that call.
	 */
	private AccountListDialog accountListDialog;
	/**
	 * Captured when a change-password form is submitted and written to the quick-login preference
	 * only when request 261 succeeds.
	 */
	private String newPassword;

    /**
     * Created once per fragment instance but registered and unregistered with each view.
     */
    private AuthSuccessReceiver authReceiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fails fast: onCreate runs after attach, so getActivity is set, and a host without the
		// interface throws here rather than later on logout.
		checkCallback();
        authReceiver = new AuthSuccessReceiver(this);
	}
	
	private void checkCallback() {
		AccountCenterCallback callback = this.getCallback();
		if(callback == null) {
			throw new RuntimeException("Activity must be implements OnAccountCallback");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(
				ResourceUtils.getLayoutId(getActivity(), "yyh_fragment_user_account"), 
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		pwdLayout = view.findViewById(ResourceUtils.getId(getActivity(), "yyh_center_rl_pwd"));
		pwdLine = view.findViewById(ResourceUtils.getId(getActivity(), "yyh_center_line_pwd"));
		bindingLayout = view.findViewById(ResourceUtils.getId(getActivity(), "yyh_center_rl_binding"));
		bindingTitle = (TextView) view.findViewById(ResourceUtils.getId(getActivity(), "yyh_center_tv_bingding_title"));
		bindingText = (TextView) view.findViewById(ResourceUtils.getId(getActivity(), "yyh_center_tv_bingding"));
		passwordText = (TextView) view.findViewById(ResourceUtils.getId(getActivity(), "yyh_text_userAccount_password"));
		passwordTips = (TextView) view.findViewById(ResourceUtils.getId(getActivity(), "yyh_text_userAccount_passwordTips"));
		authenticationTips = (TextView) view.findViewById(ResourceUtils.getId(getActivity(), "yyh_text_userAccount_authenticationTips"));
		
		view.findViewById(ResourceUtils.getId(getActivity(), "yyh_center_rl_return")).setOnClickListener(this);
		view.findViewById(ResourceUtils.getId(getActivity(), "yyh_center_rl_dj")).setOnClickListener(this);
		view.findViewById(ResourceUtils.getId(getActivity(), "yyh_center_rl_cz")).setOnClickListener(this);
		view.findViewById(ResourceUtils.getId(getActivity(), "yyh_center_logout")).setOnClickListener(this);
		view.findViewById(ResourceUtils.getId(getActivity(), "yyh_center_rl_authentication")).setOnClickListener(this);
		
		bindingLayout.setOnClickListener(this);
		pwdLayout.setOnClickListener(this);
		
		// The current user is assumed non-null here; each update method dereferences it.
		Account account = AccountManager.getCurrentUser();
		updateBindingVisibility(view, account);
		updatePhoneText(account);
		updatePasswordItem(account);
		updateAuthenticationItem(account);
        // Paired with the unregister in onDestroyView so a re-created view never holds two
        // registrations.
        authReceiver.register(getActivity());
	}

    @Override
    public void onDestroyView() {
        authReceiver.unregister(getActivity());
        super.onDestroyView();
    }

	private void updateBindingVisibility(View view, Account account) {
		// Hides the binding row and its divider only for accounts whose type is not YYH_ACCOUNT
		// and that have no phone; the phone is read again from the current user, not from the
		// parameter.
		if(!account.accountType.equals("YYH_ACCOUNT")
				&& TextUtils.isEmpty(AccountManager.getCurrentUser().phone)) {
			bindingLayout.setVisibility(View.GONE);
			view.findViewById(ResourceUtils.getId(getActivity(), 
					"yyh_center_line_binding")).setVisibility(View.GONE);
		}
	}
	
	private void updatePhoneText(Account account) {
		String phone;
		String phoneTitle;
		// The literal text "null" is treated like a missing phone, as are null and empty.
		if (account.phone == null 
		    || account.phone.equals("") 
		    || account.phone.equals("null")) {
			phone = "绑定后更安全";
			phoneTitle = "绑定手机";
		} else {
			phoneTitle = "修改手机号";
			// Keeps the first three and last four characters, for example "12345678901" becomes
			// "123****8901"; a stored phone shorter than four characters would make substring
			// throw.
			String phoneStar = account.phone.substring(0, 3) + "****" + account.phone.substring(account.phone.length() - 4, account.phone.length());
			phone = String.format("手机号：%1$s", phoneStar);
		}
		bindingText.setText(phone);
		bindingTitle.setText(phoneTitle);
	}  
	
	private void updatePasswordItem(Account account) {
		// The password row appears only for normal YYH_ACCOUNT users; for them isGuest selects the
		// "set password" wording instead of "change password".
		if (account.isNormalUser() && "YYH_ACCOUNT".equals(account.accountType)) {
			if(account.isGuest()) {// 没设密码
				passwordText.setText("设置密码");
				passwordTips.setText("为了账户安全，建议设置密码");
			} else { // 有密码的帐号
				passwordText.setText(ResourceUtils.getStringId(getActivity(), "yyh_tv_pwd"));
				passwordTips.setText(ResourceUtils.getStringId(getActivity(), "yyh_tv_change_the_pwd"));
			}
			pwdLayout.setVisibility(View.VISIBLE);
			pwdLine.setVisibility(View.VISIBLE);
		} else {
			pwdLayout.setVisibility(View.GONE);
			pwdLine.setVisibility(View.GONE);
		}
	}

	private void updateAuthenticationItem(Account account) {
		if(account.isRealNameAuthentication()) {
			authenticationTips.setText(ResourceUtils.getStringId(getActivity(),"yyh_text_authentication_tips"));
		} else {
			authenticationTips.setText(ResourceUtils.getStringId(getActivity(),"yyh_text_no_authentication_tips"));
		}
	}

	@Override
	protected void handleSuccessMessage(Message msg) {
		// msg.obj carries the queued request, whose requestId is the number passed to the
		// mHttpService call that sent it.
		final HttpManager.QueuedRequest request = (HttpManager.QueuedRequest) msg.obj;
		switch (request.requestId) {
		// Second step of changing a phone: once the old phone's captcha checks out, the verify
		// form closes and a rebinding form opens, whose submit goes out as request 260.
		case 264:
			GlobalUtils.dismissLoading();
			AccountResponse verifyResponse = ResponseParser.parseUserInfo((String) request.result);
			if(verifyResponse == null || verifyResponse.status != 0) {
				// A reply that cannot be parsed falls back to a fixed wrong-captcha text;
				// otherwise the server's own message is shown.
				String msgTips = verifyResponse == null ? "验证码不正确" : verifyResponse.message;
				GlobalUtils.showToast(mActivity, msgTips);
				break;
			}
			
			LogUtils.e("YYHAccountAccountFragment", "verify captcha success...");
			if(formDialog != null) {
				formDialog.dismiss();
			}
			showFormDialog(WidgetYYHFormView.USE_TYPE_REBINDING_PHONE);
			
			break;
		// On success only the in-memory current account is changed (phone and actived) and the
		// phone row retitled; the binding row's visibility is not recomputed.
		case 260:
			GlobalUtils.dismissLoading();
            AccountResponse bindResponse = ResponseParser.parseUserInfo((String) request.result);
			if (bindResponse == null) {
				GlobalUtils.showToast(mActivity, "服务器返回数据出错");
			} else {
				if (bindResponse.status == 0) {
                    GlobalUtils.showToast(mActivity, "绑定成功");
					Account account = AccountManager.getCurrentUser();
					account.phone = bindResponse.account.phone;
					account.actived = true;
					this.updatePhoneText(account);
					if(formDialog != null) {
						formDialog.dismiss();
					}
				} else {
                    GlobalUtils.showToast(mActivity, bindResponse.message);
				}
			}
			break;
		// No dismissLoading here because showAccountSwitcher shows no loading; an unparsable reply
		// is silently ignored and the list stays empty.
		case 262:
			List<Account> accountList = new ArrayList<Account>();
            AccountResponse subAccountResponse = ResponseParser.parseSubAccounts(accountList, (String) request.result);
			if (subAccountResponse != null) {
				if (subAccountResponse.status == 0) {
					this.accountListDialog.setAccounts(accountList);
				} else {
                    GlobalUtils.showToast(mActivity, subAccountResponse.message);
				}
			}
			break;
		// Success builds a ticket-login account and starts a session; failure clears the stored
		// account and, inside YYHLoginActivity, restarts login. Both paths then close the loading
		// view and the list dialog.
		case 263:
			AccountResponse switchResponse = ResponseParser.parseUserInfo((String) request.result);
			if (switchResponse == null) {
				GlobalUtils.showToast(mActivity, "登录失败");
			} else {
				if (switchResponse.status == 0) {
					Account account = GlobalUtils.buildAccount(switchResponse, null);
					account.openName = account.userName;
					account.loginWay = "way_ticket";
					account.ticket = switchResponse.account.ticket;
					// Must be read before startSession replaces the current user, so the global
					// callback receives both the new and the previous account.
					Account lastAccount = AccountManager.getCurrentUser();
					AccountManager.startSession(getActivity(), account);
					if(AccountManager.getCurrentUser() != null && AccountManager.getAccountCallback() != null) {
						AccountManager.getAccountCallback().onSwitchAccount(AccountManager.getCurrentUser(), lastAccount);
					}
					GlobalUtils.showToast(mActivity, "切换成功");
					notifyAccountChanged();
				} else {
					AccountManager.clearLocalAccount(getActivity());
					if(mActivity instanceof YYHLoginActivity)
						((YYHLoginActivity)mActivity).dispatchLogin();
				}
			}
			GlobalUtils.dismissLoading();
			this.accountListDialog.dismiss();
			break;
		// When the server returns a new ticket it is saved, and a quick-login account also has its
		// remembered password replaced by the value kept in newPassword.
		case 261:
			GlobalUtils.dismissLoading();
			AccountResponse modifyResponse = ResponseParser.parseUserInfo((String) request.result);
			if (modifyResponse == null) {
				GlobalUtils.showToast(mActivity, "服务器返回出错");
			} else {
				if(modifyResponse.status == 0){
					GlobalUtils.showToast(mActivity, "修改成功");
					if(!TextUtils.isEmpty(modifyResponse.account.ticket)){
						// 更新quick_login记住的密码
						Account currentAccount = AccountManager.getCurrentUser();
						if(currentAccount.loginWay.equals("way_quicklogin")){
							SpUtils.putString(getActivity(), "yyh_quick_login_password", newPassword);
						}
						AccountManager.saveTicket(getActivity(), modifyResponse.account.ticket);
					}
					if(formDialog != null)
						formDialog.dismiss();
				}else{
					GlobalUtils.showToast(mActivity, modifyResponse.message);
				}
				
			}
			break;
		// After success the in-memory account's properties are cleared and the password row is
		// redrawn from that account.
		case 265:
			GlobalUtils.dismissLoading();
            AccountResponse setPwdResponse = ResponseParser.parseUserInfo((String) request.result);
			if (setPwdResponse == null) {
				GlobalUtils.showToast(mActivity, "服务器返回出错");
			} else {
				if(setPwdResponse.status == 0){
					GlobalUtils.showToast(mActivity, "设置成功");
					Account account = AccountManager.getCurrentUser();
					account.clearProperty();
					this.updatePasswordItem(account);
					if(formDialog != null)
						formDialog.dismiss();
				}else{
					GlobalUtils.showToast(mActivity, setPwdResponse.message);
				}
				
			}
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Every request id gets the same handling, so a failed sub-account or switch request also
	 * leaves the list dialog open.
	 */
	@Override
	protected void handleErrorMessage(Message msg) {
		LogUtils.e("YYHAccountAccountFragment", "handleErrorMessage...");
		GlobalUtils.dismissLoading();
		GlobalUtils.showToast(mActivity, "网络错误");
	}
	
	/**
	 * Called only after a successful switch; it updates the host first, then redraws the password
	 * row for the new current user.
	 */
	private void notifyAccountChanged() {
		AccountCenterCallback callback = this.getCallback();
		if(callback != null) {
			callback.onAccountUpdate();
		}
		this.updatePasswordItem(AccountManager.getCurrentUser());
	}

	/**
	 * View ids are resolved by name at run time through ResourceUtils, so rows are told apart by
	 * comparing against each looked-up id rather than by a switch.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == ResourceUtils.getId(getActivity(), "yyh_center_rl_cz")) {
			
			String userName = AccountManager.getCurrentUser().userName;
			// The query carries the user name and a hash of "username=<name>&key=" plus the fixed
			// key text, built in exactly this order.
			String secretStr = "username=" + userName + "&key=YOUR_SIGN_KEY";
			String secretKey = HashUtils.hash(secretStr);
			
			StringBuilder sb = new StringBuilder("http://pay.example/income_list");
			sb.append("?username=").append(userName);
			sb.append("&secret_key=").append(secretKey);
			YYHWebActivity.launch(mActivity, sb.toString(), "查看记录");
		} else if(v.getId() == ResourceUtils.getId(getActivity(), "yyh_center_logout")){
			AccountCenterCallback callback = this.getCallback();
			if(callback != null) 
				callback.onAccountExit();
		} else if(v.getId() == ResourceUtils.getId(getActivity(), "yyh_center_rl_binding")) {
			// With no phone the user binds directly; with a phone the old number must first be
			// verified (request 264) before a new one can be bound.
			if (TextUtils.isEmpty(AccountManager.getCurrentUser().phone)) {
				this.showFormDialog(WidgetYYHFormView.USE_TYPE_BINDING_PHONE);
			} else {
				this.showFormDialog(WidgetYYHFormView.USE_TYPE_VERIFY_PHONE);
			}
		} else if(v.getId() == ResourceUtils.getId(getActivity(), "yyh_center_rl_dj")) {
			
			String userName = AccountManager.getCurrentUser().userName;
			// Here the token is the hash of the user name followed directly by a fixed salt, and
			// the user name also forms the path segment.
			String secretStr = userName + "YOUR_TOKEN_SALT";
			String secretKey = HashUtils.hash(secretStr);
			
			StringBuilder sb = new StringBuilder("http://api.example/ticket/client/");
			sb.append(userName).append("?token=").append(secretKey);
			
			YYHWebActivity.launch(mActivity, sb.toString(), "豆券兑换");
		} else if(v.getId() == ResourceUtils.getId(getActivity(), "yyh_center_rl_pwd")) {
			Account account = AccountManager.getCurrentUser();
			if (account != null) {
				// Guest accounts get the set-password form (request 265), all others the
				// change-password form (request 261).
				if(account.isGuest()) {
					this.showFormDialog(WidgetYYHFormView.USE_TYPE_SET_PASSWORD);
				} else {
					this.showFormDialog(WidgetYYHFormView.USE_TYPE_CHANGE_PWD);
				}
			}
			
		} else if(v.getId() == ResourceUtils.getId(getActivity(), "yyh_center_rl_return")) {
			this.showAccountSwitcher();
		} else if (v.getId() == ResourceUtils.getId(getActivity(), "yyh_center_rl_authentication")) {
			new YYHAuthenticationDialog(getActivity()).show();
		}
	}
	
	/**
	 * A new list dialog is made on every open; it is shown empty first and filled when the 262
	 * reply for the saved ticket arrives.
	 */
	private void showAccountSwitcher() {
		this.accountListDialog = new AccountListDialog(mActivity);
		this.accountListDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
                GlobalUtils.showLoading("切换中...", mActivity);
				Account selectedAccount = accountListDialog.getAccount(position);
				// Picking an entry logs in with that sub-account's ticket; the reply is handled as
				// request 263.
				mHttpService.loginByTicket(selectedAccount.ticket, mHttpHandler, 263);
			}
		});
		this.accountListDialog.show();
		mHttpService.getSubAccounts(mHttpHandler, AccountManager.loadSavedTicket(getActivity()), 262);
	}
	
	
	/**
	 * The anonymous listener captures style, so each dialog sends the one request that matches the
	 * form it was built for.
	 */
	private void showFormDialog(int style) {
		this.formDialog = new FormDialog(mActivity, style).setOnSubmitListener(new FormDialog.FormListener() {
			
			@Override
			public void onSubmit(View view, WidgetYYHFormView widget) {
				if(style == WidgetYYHFormView.USE_TYPE_VERIFY_PHONE) {
					verifyOldPhone(widget.getOldPhone(), widget.getCaptcha());
				} else if(style == WidgetYYHFormView.USE_TYPE_BINDING_PHONE) {
					bindPhone(widget.getPhone(), widget.getCaptcha());
				} else if(style == WidgetYYHFormView.USE_TYPE_REBINDING_PHONE) {
					bindPhone(widget.getNewPhone(), widget.getCaptcha());
				} else if(style == WidgetYYHFormView.USE_TYPE_CHANGE_PWD) {
					// Kept in the field because the 261 reply handler has no access to the form
					// any more.
					newPassword = widget.getNewPassword();
					changePassword(widget.getOldPassword(), widget.getNewPassword());
				} else if(style == WidgetYYHFormView.USE_TYPE_SET_PASSWORD) {
					setPassword(widget.getPassword());
				}
			}
		});
		this.formDialog.show();
	}
	
	private void changePassword(String oldPassword, String newPassword) {
		Account account = AccountManager.getCurrentUser();
		String accountName = null;
		// The open name, when present, is the account name sent to the server; otherwise the user
		// name is used.
		if (!TextUtils.isEmpty(account.openName)){
			accountName = account.openName;
		} else {
			accountName = account.userName;
		}
		GlobalUtils.showLoading("修改中...", mActivity);
		// Both old and new passwords pass through CryptoUtils.encryptString before the request is
		// queued.
		mHttpService.changePassword(mHttpHandler, 261, CryptoUtils.encryptString(oldPassword), CryptoUtils.encryptString(newPassword),accountName);
	}
	
	private void verifyOldPhone(String phone, String captcha) {
		GlobalUtils.showLoading("原手机号验证中...", mActivity);
		mHttpService.verifyCaptcha(mHttpHandler, 264, phone, 5, captcha);
	}
	
	private void bindPhone(String phone, String captcha) {
		GlobalUtils.showLoading("绑定手机中...", mActivity);
		Account account = AccountManager.getCurrentUser();
		mHttpService.bindPhone(mHttpHandler,
                260,
                account.ticket,
                phone,
                captcha);
	}
	
	private void setPassword(String pwd) {
		Account account = AccountManager.getCurrentUser();
		GlobalUtils.showLoading("设置密码中...", mActivity);
		mHttpService.setPassword(mHttpHandler, 265, account.ticket, pwd);
	}
	
	/**
	 * Returns null when the fragment is detached or the host does not implement the interface;
	 * callers other than checkCallback check for null.
	 */
	private AccountCenterCallback getCallback() {
		FragmentActivity activity = this.getActivity();
		if(activity == null)
			return null;
		
		if(activity instanceof AccountCenterCallback) {
			return (AccountCenterCallback) activity;
		} else {
			return null;
		}
	}

    /**
     * Static and holding only a weak reference, so a registered receiver does not keep a destroyed
     * fragment reachable.
     */
    static class AuthSuccessReceiver extends BroadcastReceiver {

        private WeakReference<YYHAccountAccountFragment> fragmentRef;

        public AuthSuccessReceiver(YYHAccountAccountFragment fragment) {
            this.fragmentRef = new WeakReference<YYHAccountAccountFragment>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The fragment may already be collected; the broadcast is then ignored.
            YYHAccountAccountFragment fragment = fragmentRef.get();
            if(fragment == null)
                return;

            // Only this action updates the row, re-reading authentication state from the current
            // user.
            if("ACTION_AUTHENTICATION_SUCCESS".equals(intent.getAction())) {
                fragment.updateAuthenticationItem(AccountManager.getCurrentUser());
            }
        }

        void register(Context context) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION_AUTHENTICATION_SUCCESS");
            LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
        }

        void unregister(Context context) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        }
    }
}
