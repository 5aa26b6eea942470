/*
 * Builds each account activity and dialog and checks that each one opens with its expected views
 * or shows. setUp sends SDK requests to a loopback port, installs a CPInfo and an empty login
 * callback, and sets these as static state; tearDown undoes every one of those settings. The
 * single test first moves YYHLoginActivity through its forms with its switch methods. It then
 * opens the account center, splash and web activities, and finally shows dialogs built on the
 * account center activity.
 */
package com.selrovan.usersdk;

import static com.sdkdemo.yyh.DemoRun.find;
import static com.sdkdemo.yyh.DemoRun.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.telmevia.sdk.CPInfo;
import com.telmevia.sdk.LoginCallback;
import com.telmevia.sdk.YYHSDKAPI;

import java.net.ServerSocket;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    @Before
    public void setUp() throws Exception {
        // requests go to a loopback port where nothing listens
        ServerSocket socket = new ServerSocket(0);
        // Binding port 0 makes the OS pick a free port; the URL is built before the socket is
        // closed, so the property names a port that was free a moment earlier.
        System.setProperty("yyh.testserver", "http://127.0.0.1:" + socket.getLocalPort());
        socket.close();
        // Both the flag and cpInfo are static, which is why tearDown resets them; otherwise they
        // would carry over to later tests in the same JVM.
        YYHSDKAPI.connectTestServer = true;
        CPInfo cpInfo = new CPInfo();
        cpInfo.loginId = 1;
        cpInfo.loginKey = "key";
        cpInfo.appid = "app";
        YYHSDKAPI.cpInfo = cpInfo;
        // The callback bodies are empty, so any login result reached in this test has a listener
        // but causes no effect; tearDown sets the callback back to null.
        AccountManager.setLoginCallback(new LoginCallback() {
            public void onLoginSuccess(Activity context, Account account) {
            }

            public void onLoginCancel() {
            }

            public void onLoginError(Activity context, ErrorMsg errorMsg) {
            }
        });
    }

    @After
    public void tearDown() {
        YYHSDKAPI.connectTestServer = false;
        System.clearProperty("yyh.testserver");
        YYHSDKAPI.cpInfo = null;
        AccountManager.setLoginCallback(null);
        AccountManager.saveAccount(RuntimeEnvironment.getApplication(), null);
    }

    /**
     * Dismissing right after the check keeps each dialog from staying on the center activity's
     * window while the next dialog is built.
     */
    private static void assertShows(Dialog dialog) {
        dialog.show();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
    }

    @Test
    public void everyAccountScreenAndDialogOpensWithItsLayout() {
        // setup() drives create, start and resume, so the layout is inflated before the first
        // lookup.
        YYHLoginActivity login = Robolectric.buildActivity(YYHLoginActivity.class).setup().get();
        find(login, "username");
        // Each switch call changes the visible form, and the lookup that follows checks for a
        // field that belongs to that form.
        login.switchRegister();
        find(login, "edit_register_email");
        login.switchRetrievePassword();
        find(login, "edit_retrievePassword_phone");
        login.switchFastLogin();
        find(login, "edit_gsou_account");
        Account account = new Account();
        account.userName = "u1";
        account.nickName = "nick";
        account.accountType = "YYH_ACCOUNT";
        account.accountProperty = 2;
        account.avatarUrl = "";
        account.ticket = "T-1";
        // With this account, the test expects the activity to show the complete-account form,
        // which is what the next lookup checks.
        login.onNormalLoginSuccess(account);
        find(login, "edit_perfectGsouAccount_phone");

        YYHAccountCenterActivity center = Robolectric.buildActivity(YYHAccountCenterActivity.class).setup().get();
        assertTrue(find(center, "niv_icon") instanceof WidgetCircleImageView);
        find(center, "yyh_center_rl_pwd");
        find(center, "yyh_lv_center_gift");
        ((ViewPager) find(center, "yyh_center_pagercontainer")).setCurrentItem(2);
        find(center, "yyh_center_msg_pagercontainer");
        find(center, "yyh_lv_center_msg_nofity");

        // The duration is put as a long (1000L), so a reader using a long getter finds it.
        Intent splash = new Intent(RuntimeEnvironment.getApplication(), YYHSplashActivity.class).putExtra("duration", 1000L);
        YYHSplashActivity splashActivity = Robolectric.buildActivity(YYHSplashActivity.class, splash).setup().get();
        // The splash is checked only by its content root having at least one child, not by a view
        // name.
        assertTrue(((android.view.ViewGroup) splashActivity.findViewById(android.R.id.content)).getChildCount() > 0);
        // The web page points at the loopback URL from setUp, so loading it contacts no outside
        // host.
        Intent web = new Intent(RuntimeEnvironment.getApplication(), YYHWebActivity.class)
                .putExtra("EXTRA_URL", System.getProperty("yyh.testserver")).putExtra("EXTRA_TITLE", "t");
        find(Robolectric.buildActivity(YYHWebActivity.class, web).setup().get(), "wView_atyWeb");

        assertShows(new FormDialog(center, WidgetYYHFormView.USE_TYPE_CHANGE_PWD));
        AccountListDialog accountList = new AccountListDialog(center);
        accountList.setAccounts(Collections.singletonList(account));
        // A count of 1 matches the one-element list passed before the dialog is shown.
        assertEquals(1, ((ListView) find(root(accountList), "yyh_account_list")).getAdapter().getCount());
        assertShows(accountList);
        NotificationDialog notice = new NotificationDialog(center, 10100).setTitle("t").setContent("c").setLink("http://127.0.0.1/");
        assertEquals(View.VISIBLE, find(root(notice), "yyh_notification_remind").getVisibility());
        assertShows(notice);
        assertShows(new PersonalDialog(center));
        assertShows(new UpgradeDialog(center));
        assertShows(new YYHAuthenticationDialog(center));
        assertShows(new LoadingDialog(center).setMessage("loading"));
        // show then hide checks that both calls run on the center activity without throwing.
        YYHToolBar toolBar = YYHToolBar.getInstance(center);
        toolBar.show();
        toolBar.hide();
    }
}
