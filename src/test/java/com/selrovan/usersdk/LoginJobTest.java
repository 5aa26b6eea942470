/*
 * Runs the SDK's login flows end to end from the demo activity. Each test starts the demo and
 * presses its login button; it then builds the login activity from the recorded intent and works
 * it by view names through the DemoRun helpers. server.sentCode supplies the verification codes to
 * type, and server.uploadedLogs supplies the logs to check. The helpers build on one another:
 * pressLogin opens the screen, enterCode requests and types a code, register and passwordLogin
 * fill their forms, and assertLoggedIn checks what a success leaves behind. The tests share static
 * SDK state, which stopDemo in tearDown releases after each one.
 */
package com.selrovan.usersdk;

import static com.sdkdemo.yyh.DemoRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sdkdemo.yyh.DemoActivity;
import com.sdkdemo.yyh.DemoRun;
import com.telmevia.sdk.YYHSDKAPI;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The login job: each way in from the demo's login button against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    private DemoActivity demo;

    @Before
    public void setUp() throws Exception {
        demo = DemoRun.startDemo();
    }

    @After
    public void tearDown() {
        DemoRun.stopDemo();
    }

    private YYHLoginActivity pressLogin() throws Exception {
        // Under Robolectric the click only records the started intent; it is read back and built
        // into a real YYHLoginActivity.
        demo.findViewById(2).performClick();
        Intent intent = shadowOf(demo).getNextStartedActivity();
        YYHLoginActivity login = Robolectric.buildActivity(YYHLoginActivity.class, intent).setup().get();
        // idle() runs before the activity is returned, so callers act on the screen only after the
        // pending main-thread work has run.
        idle();
        return login;
    }

    private void awaitScreen(final String line) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                // A substring match, so a line such as the success prefix matches whatever user
                // name follows it.
                return demo.screenText().contains(line);
            }
        });
    }

    /** Asks for a code with the captcha field's own button (or its voice link) and types it in. */
    private void enterCode(Activity a, String captchaId, final String receiver, boolean voice) throws Exception {
        // The previous code is recorded so that the wait below passes only once a different code
        // has been sent to the same receiver.
        final String before = server.sentCode(receiver);
        CaptchaEditText field = (CaptchaEditText) find(a, captchaId);
        // Clearing toasts first makes the toast check below see only toasts raised by this
        // request.
        ShadowToast.reset();
        if (voice) {
            click(root(a), "yyh_text_voiceCaptcha");
        } else {
            find(field, "get_captcha").performClick();
        }
        await(new Callable<Boolean>() {
            public Boolean call() {
                String code = server.sentCode(receiver);
                return code != null && !code.equals(before);
            }
        });
        await(new Callable<Boolean>() {
            public Boolean call() {
                String t = ShadowToast.getTextOfLatestToast();
                // Either toast counts: the text-code toast starts with the sent phrase, and the
                // voice toast contains the voice word.
                return t != null && (t.startsWith("验证码已发送") || t.contains("语音"));
            }
        });
        field.setText(server.sentCode(receiver));
    }

    private void register(YYHLoginActivity login, String email, String password) throws Exception {
        click(root(login), "regist");
        type(root(login), "edit_register_email", email);
        enterCode(login, "edit_register_captcha", email, false);
        type(root(login), "edit_register_password", password);
        click(root(login), "btn_regist");
        // Registration is complete only once its success toast appears; callers continue from the
        // screen it leaves.
        await(toast("注册成功"));
    }

    private void passwordLogin(YYHLoginActivity login, String account, String password) throws Exception {
        TextView switchMode = (TextView) find(login, "switchFastLogin");
        // If the switch label reads the phone-login text, the password form is already showing;
        // otherwise one click brings it up, and clicking every time would toggle it away again.
        if (!"手机号登录".equals(switchMode.getText().toString())) {
            click(root(login), "switchFastLogin");
        }
        type(root(login), "username", account);
        type(root(login), "password", password);
        click(root(login), "login");
    }

    /** Checks what every successful login leaves behind, and returns the game's account. */
    private Account assertLoggedIn(String userName) throws Exception {
        // Each check below is one trace of a success: the screen line, the SDK flag, a non-empty
        // ticket equal to the saved one, the welcome toast, a scheduled alarm for
        // YYHMessageService, and an uploaded login log.
        awaitScreen("登录成功: " + userName);
        assertTrue(YYHSDKAPI.isLogined());
        Account account = YYHSDKAPI.getAccount(demo);
        assertEquals(userName, account.userName);
        assertFalse(account.ticket.isEmpty());
        assertEquals(account.ticket, AccountManager.loadSavedTicket(demo));
        // The welcome toast uses a custom view, so its text is read from the named view inside it
        // rather than from the toast text.
        View welcome = ShadowToast.getLatestToast().getView();
        String text = text(welcome, "yyh_dialog_msg");
        assertTrue(text, text.endsWith("欢迎回来"));
        AlarmManager alarms = (AlarmManager) demo.getSystemService(Context.ALARM_SERVICE);
        // The alarm's PendingIntent keeps the intent it was made with, and its component
        // identifies the service the alarm targets.
        ShadowAlarmManager.ScheduledAlarm polling = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(YYHMessageService.class.getName(),
                shadowOf(polling.operation).getSavedIntent().getComponent().getClassName());
        // The upload is awaited separately because it can finish after the screen line appears.
        await(new Callable<Boolean>() {
            public Boolean call() {
                for (String log : server.uploadedLogs()) {
                    if (log.contains("\"logType\":\"login\"")) {
                        return true;
                    }
                }
                return false;
            }
        });
        return account;
    }

    @Test
    public void passwordLoginOffersTheSavedAccountNextTime() throws Exception {
        YYHLoginActivity login = pressLogin();
        register(login, "player@example.com", "secret6");
        passwordLogin(login, "player@example.com", "secret6");
        assertEquals("way_login", assertLoggedIn("player@example.com").loginWay);
        assertTrue(login.isFinishing());

        // After logout the same account is reused through the saved-accounts list rather than
        // being typed again.
        YYHSDKAPI.logout();
        login = pressLogin();
        click(root(login), "switchFastLogin");
        assertEquals(View.VISIBLE, find(login, "recoreded_username").getVisibility());
        click(root(login), "recoreded_username");
        PopupWindow popup = shadowOf(demo.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        assertEquals(1, list.getAdapter().getCount());
        // getView(0) builds the first row; clicking its account text fills the username field,
        // checked next.
        find(list.getAdapter().getView(0, null, list), "tv_account").performClick();
        assertEquals("player@example.com", ((EditText) find(login, "username")).getText().toString());
        // No password is typed here, yet the test expects success with the chosen saved account.
        click(root(login), "login");
        assertLoggedIn("player@example.com");
    }

    @Test
    public void phoneAndVoiceCodeLogin() throws Exception {
        YYHLoginActivity login = pressLogin();
        type(root(login), "edit_login_phone", "13800000001");
        enterCode(login, "edit_login_captcha", "13800000001", false);
        // the voice code is offered once the text code's countdown ends
        assertEquals(View.GONE, find(login, "yyh_layout_voiceCaptcha_root").getVisibility());
        // Advancing the looper clock by 61 seconds runs out the text code's countdown without real
        // waiting.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, find(login, "yyh_layout_voiceCaptcha_root").getVisibility());
        enterCode(login, "edit_login_captcha", "13800000001", true);
        click(root(login), "login");
        // The generated user name is not known in advance, so the wait matches only its start and
        // the full name is then taken from the account.
        awaitScreen("登录成功: yyh");
        Account account = YYHSDKAPI.getAccount(demo);
        assertEquals("13800000001", account.phone);
        assertEquals("way_fast", account.loginWay);
        assertLoggedIn(account.userName);
    }

    @Test
    public void quickAccountThenCompleteTheAccountWithAPhone() throws Exception {
        YYHLoginActivity login = pressLogin();
        click(root(login), "gsou_login");
        final EditText name = (EditText) find(login, "edit_gsou_account");
        // The quick-account name is filled in asynchronously, so the test waits for text before
        // reading it.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return name.getText().length() > 0;
            }
        });
        String userName = name.getText().toString();
        type(root(login), "edit_gsou_password", "quick66");
        click(root(login), "btn_login");
        // the quick account has neither phone nor mailbox: the code asks to complete it
        type(root(login), "edit_perfectGsouAccount_phone", "13800000002");
        enterCode(login, "edit_perfectGsouAccount_captcha", "13800000002", false);
        // At this point the SDK already holds an account, but the game has not been told of a
        // login until confirm is pressed.
        assertFalse(YYHSDKAPI.getAccount(demo) == null);
        assertFalse(demo.screenText().contains("登录成功"));
        click(root(login), "button_perfectGsouAccount_confirm");
        assertEquals("way_quicklogin", assertLoggedIn(userName).loginWay);
        assertTrue(login.isFinishing());
    }

    @Test
    public void registerAndRetrievePasswordEachEndOnTheLoginScreen() throws Exception {
        YYHLoginActivity login = pressLogin();
        register(login, "player@example.com", "secret6");
        assertEquals(View.VISIBLE, find(login, "switchFastLogin").getVisibility());
        // Registering alone leaves no login line on the demo's screen.
        assertFalse(demo.screenText().contains("登录"));

        click(root(login), "retrieve_password");
        ((RadioButton) find(login, "radio_retrievePassword_mail")).setChecked(true);
        type(root(login), "edit_retrievePassword_email", "player@example.com");
        enterCode(login, "edit_retrievePassword_captcha", "player@example.com", false);
        type(root(login), "edit_retrievePassword_password", "secret7");
        click(root(login), "button_retrievePassword_confirm");
        await(toast("密码修改成功，请登录..."));
        // The old password must now fail and the new one succeed, which proves the reset took
        // effect.
        passwordLogin(login, "player@example.com", "secret6");
        await(toast("密码错误"));
        passwordLogin(login, "player@example.com", "secret7");
        assertLoggedIn("player@example.com");
    }

    @Test
    public void savedTicketLogsInOnTheNextStartAndRefreshes() throws Exception {
        YYHLoginActivity login = pressLogin();
        register(login, "player@example.com", "secret6");
        passwordLogin(login, "player@example.com", "secret6");
        String ticket = assertLoggedIn("player@example.com").ticket;

        // the next start: the saved ticket logs in without a screen
        demo.findViewById(2).performClick();
        // A saved ticket exists, so this start is expected to log in without anyone using the
        // form.
        Robolectric.buildActivity(YYHLoginActivity.class, shadowOf(demo).getNextStartedActivity()).setup();
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Splitting on the success phrase gives 3 parts when it appears twice; each
                // occurrence is followed by ": name", so no trailing empty part is dropped.
                return demo.screenText().split("登录成功").length == 3;
            }
        });
        assertEquals("way_ticket", YYHSDKAPI.getAccount(demo).loginWay);
        assertEquals(ticket, YYHSDKAPI.getAccount(demo).ticket);
        // Logs are cleared so the tag check sees only entries written after the 2-second advance.
        ShadowLog.clear();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowLog.getLogsForTag("yyh_login_time_update").isEmpty();
            }
        });
        assertEquals("success", ShadowLog.getLogsForTag("yyh_login_time_update").get(0).msg);

        // a ticket the server no longer takes falls back to the login screen
        AccountManager.saveTicket(demo, "EXPIRED-TICKET");
        login = pressLogin();
        awaitScreen("登录错误: -1 票据无效，请重新登录");
        assertEquals(View.VISIBLE, find(login, "switchFastLogin").getVisibility());
        assertNull(AccountManager.loadSavedTicket(demo));
    }

    @Test
    public void logoutClearsTheAccountAndTellsTheGame() throws Exception {
        YYHLoginActivity login = pressLogin();
        type(root(login), "edit_login_phone", "13800000003");
        enterCode(login, "edit_login_captcha", "13800000003", false);
        click(root(login), "login");
        awaitScreen("登录成功: yyh");

        demo.findViewById(6).performClick();
        awaitScreen("已退出登录");
        assertFalse(YYHSDKAPI.isLogined());
        assertNull(YYHSDKAPI.getAccount(demo));
        // With no saved ticket left, the next press opens the phone form instead of logging in.
        assertNull(AccountManager.loadSavedTicket(demo));
        login = pressLogin();
        assertEquals(View.VISIBLE, find(login, "edit_login_phone").getVisibility());
    }

    @Test
    public void marketLoginAnsweringOkWithoutExtrasIsAFailure() throws Exception {
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new ActivityInfo();
        market.activityInfo.packageName = "com.yingyonghui.market";
        market.activityInfo.name = "com.yingyonghui.market.LoginActivity";
        // The resolve info makes the market login intent resolve on the package manager, so the
        // activity sees a handler for it.
        shadowOf(demo.getPackageManager()).addResolveInfoForIntent(new Intent("com.yingyonghui.market.intent.action.LOGIN"), market);
        YYHLoginActivity login = pressLogin();
        // The result is delivered directly with RESULT_OK and an Intent without extras; the test
        // expects this to end as a failed login.
        login.onActivityResult(770, Activity.RESULT_OK, new Intent());
        awaitScreen("登录失败");
        assertTrue(login.isFinishing());
    }

    /** A different four-digit code than the one sent. */
    private static String wrong(String code) {
        // Adding one modulo 10000 always gives a different value that is padded back to four
        // digits: "1234" becomes "1235" and "9999" becomes "0000".
        return String.format("%04d", (Integer.parseInt(code) + 1) % 10000);
    }

    @Test
    public void refusalsStayOnTheirScreenAndCloseCancels() throws Exception {
        YYHLoginActivity login = pressLogin();
        // An empty form is refused before any request, so the tip can be read at once rather than
        // awaited.
        click(root(login), "login");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(root(login), "edit_login_phone", "13800000004");
        click(root(login), "login");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        passwordLogin(login, "", "secret6");
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        passwordLogin(login, "player@example.com", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        passwordLogin(login, "player@example.com", "secret6");
        // The account was never registered, so the server refuses it and the test awaits that tip.
        await(toast("账号不存在"));

        click(root(login), "regist");
        type(root(login), "edit_register_email", "player@example.com");
        enterCode(login, "edit_register_captcha", "player@example.com", false);
        CaptchaEditText code = (CaptchaEditText) find(login, "edit_register_captcha");
        code.setText(wrong(code.getText().toString()));
        type(root(login), "edit_register_password", "secret6");
        click(root(login), "btn_regist");
        await(toast("验证码不正确"));
        // The register button still showing means the refused code left the register form on
        // screen.
        assertEquals(View.VISIBLE, find(login, "btn_regist").getVisibility());
        // Back is expected to return from the register form to the login form, which the switch
        // button's visibility confirms.
        login.onBackPressed();
        idle();
        assertEquals(View.VISIBLE, find(login, "switchFastLogin").getVisibility());

        register(login, "player@example.com", "secret6");
        click(root(login), "retrieve_password");
        ((RadioButton) find(login, "radio_retrievePassword_mail")).setChecked(true);
        type(root(login), "edit_retrievePassword_email", "player@example.com");
        enterCode(login, "edit_retrievePassword_captcha", "player@example.com", false);
        code = (CaptchaEditText) find(login, "edit_retrievePassword_captcha");
        code.setText(wrong(code.getText().toString()));
        type(root(login), "edit_retrievePassword_password", "secret7");
        click(root(login), "button_retrievePassword_confirm");
        await(toast("验证码不正确"));
        click(root(login), "text_retrievePassword_title");
        passwordLogin(login, "player@example.com", "secret7");
        // The reset was refused, so the new password must still fail.
        await(toast("密码错误"));
        assertFalse(login.isFinishing());
        assertFalse(demo.screenText().contains("登录"));

        // Closing the screen is expected to report a cancel and leave the player logged out.
        click(root(login), "iv_close");
        awaitScreen("登录取消");
        assertFalse(YYHSDKAPI.isLogined());
        assertTrue(login.isFinishing());
    }
}
