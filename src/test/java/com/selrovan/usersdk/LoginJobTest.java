package com.selrovan.usersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sdkdemo.stub.StandInServer;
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
 * The login job (issue 9): each way in from the demo's login button against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    private DemoActivity demo;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        demo = DemoRun.startDemo();
        server = DemoRun.server;
    }

    @After
    public void tearDown() {
        AccountManager.logout(demo);
        server.stop();
    }

    private YYHLoginActivity pressLogin() throws Exception {
        demo.findViewById(2).performClick();
        Intent intent = shadowOf(demo).getNextStartedActivity();
        YYHLoginActivity login = Robolectric.buildActivity(YYHLoginActivity.class, intent).setup().get();
        idle();
        return login;
    }

    private static void idle() throws InterruptedException {
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        Thread.sleep(20);
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
    }

    /** Idles the main looper until the condition holds (a few seconds at most). */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            idle();
        }
        assertTrue("timed out", condition.call());
    }

    private void awaitScreen(final String line) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return demo.screenText().contains(line);
            }
        });
    }

    private static void awaitToast(final String text) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static View view(Activity a, String id) throws Exception {
        idle();
        View v = a.findViewById(ResourceUtils.getId(a, id));
        assertNotNull(id, v);
        return v;
    }

    private static void type(Activity a, String id, String text) throws Exception {
        ((EditText) view(a, id)).setText(text);
    }

    private static void click(Activity a, String id) throws Exception {
        View v = view(a, id);
        ShadowToast.reset();
        v.performClick();
        idle();
    }

    /** Asks for a code with the captcha field's own button (or its voice link) and types it in. */
    private void enterCode(Activity a, String captchaId, final String receiver, boolean voice) throws Exception {
        final String before = server.sentCode(receiver);
        CaptchaEditText field = (CaptchaEditText) view(a, captchaId);
        ShadowToast.reset();
        if (voice) {
            click(a, "yyh_text_voiceCaptcha");
        } else {
            field.findViewById(ResourceUtils.getId(a, "get_captcha")).performClick();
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
                return t != null && (t.startsWith("验证码已发送") || t.contains("语音"));
            }
        });
        field.setText(server.sentCode(receiver));
    }

    private void register(YYHLoginActivity login, String email, String password) throws Exception {
        click(login, "regist");
        type(login, "edit_register_email", email);
        enterCode(login, "edit_register_captcha", email, false);
        type(login, "edit_register_password", password);
        click(login, "btn_regist");
        awaitToast("注册成功");
    }

    private void passwordLogin(YYHLoginActivity login, String account, String password) throws Exception {
        TextView switchMode = (TextView) view(login, "switchFastLogin");
        if (!"手机号登录".equals(switchMode.getText().toString())) {
            click(login, "switchFastLogin");
        }
        type(login, "username", account);
        type(login, "password", password);
        click(login, "login");
    }

    /** Checks what every successful login leaves behind, and returns the game's account. */
    private Account assertLoggedIn(String userName) throws Exception {
        awaitScreen("登录成功: " + userName);
        assertTrue(YYHSDKAPI.isLogined());
        Account account = YYHSDKAPI.getAccount(demo);
        assertEquals(userName, account.userName);
        assertFalse(account.ticket.isEmpty());
        assertEquals(account.ticket, AccountManager.loadSavedTicket(demo));
        View welcome = ShadowToast.getLatestToast().getView();
        String text = ((TextView) welcome.findViewById(ResourceUtils.getId(demo, "yyh_dialog_msg"))).getText().toString();
        assertTrue(text, text.endsWith("欢迎回来"));
        AlarmManager alarms = (AlarmManager) demo.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm polling = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(YYHMessageService.class.getName(),
                shadowOf(polling.operation).getSavedIntent().getComponent().getClassName());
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

        YYHSDKAPI.logout();
        login = pressLogin();
        click(login, "switchFastLogin");
        assertEquals(View.VISIBLE, view(login, "recoreded_username").getVisibility());
        click(login, "recoreded_username");
        PopupWindow popup = shadowOf(demo.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(ResourceUtils.getId(demo, "tv_account")).performClick();
        assertEquals("player@example.com", ((EditText) view(login, "username")).getText().toString());
        click(login, "login");
        assertLoggedIn("player@example.com");
    }

    @Test
    public void phoneAndVoiceCodeLogin() throws Exception {
        YYHLoginActivity login = pressLogin();
        type(login, "edit_login_phone", "13800000001");
        enterCode(login, "edit_login_captcha", "13800000001", false);
        // the voice code is offered once the text code's countdown ends
        assertEquals(View.GONE, view(login, "yyh_layout_voiceCaptcha_root").getVisibility());
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, view(login, "yyh_layout_voiceCaptcha_root").getVisibility());
        enterCode(login, "edit_login_captcha", "13800000001", true);
        click(login, "login");
        awaitScreen("登录成功: yyh");
        Account account = YYHSDKAPI.getAccount(demo);
        assertEquals("13800000001", account.phone);
        assertEquals("way_fast", account.loginWay);
        assertLoggedIn(account.userName);
    }

    @Test
    public void quickAccountThenCompleteTheAccountWithAPhone() throws Exception {
        YYHLoginActivity login = pressLogin();
        click(login, "gsou_login");
        final EditText name = (EditText) view(login, "edit_gsou_account");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return name.getText().length() > 0;
            }
        });
        String userName = name.getText().toString();
        type(login, "edit_gsou_password", "quick66");
        click(login, "btn_login");
        // the quick account has neither phone nor mailbox: the code asks to complete it
        type(login, "edit_perfectGsouAccount_phone", "13800000002");
        enterCode(login, "edit_perfectGsouAccount_captcha", "13800000002", false);
        assertFalse(YYHSDKAPI.getAccount(demo) == null);
        assertFalse(demo.screenText().contains("登录成功"));
        click(login, "button_perfectGsouAccount_confirm");
        assertEquals("way_quicklogin", assertLoggedIn(userName).loginWay);
        assertTrue(login.isFinishing());
    }

    @Test
    public void registerAndRetrievePasswordEachEndOnTheLoginScreen() throws Exception {
        YYHLoginActivity login = pressLogin();
        register(login, "player@example.com", "secret6");
        assertEquals(View.VISIBLE, view(login, "switchFastLogin").getVisibility());
        assertFalse(demo.screenText().contains("登录"));

        click(login, "retrieve_password");
        ((RadioButton) view(login, "radio_retrievePassword_mail")).setChecked(true);
        type(login, "edit_retrievePassword_email", "player@example.com");
        enterCode(login, "edit_retrievePassword_captcha", "player@example.com", false);
        type(login, "edit_retrievePassword_password", "secret7");
        click(login, "button_retrievePassword_confirm");
        awaitToast("密码修改成功，请登录...");
        passwordLogin(login, "player@example.com", "secret6");
        awaitToast("密码错误");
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
        Robolectric.buildActivity(YYHLoginActivity.class, shadowOf(demo).getNextStartedActivity()).setup();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return demo.screenText().split("登录成功").length == 3;
            }
        });
        assertEquals("way_ticket", YYHSDKAPI.getAccount(demo).loginWay);
        assertEquals(ticket, YYHSDKAPI.getAccount(demo).ticket);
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
        assertEquals(View.VISIBLE, view(login, "switchFastLogin").getVisibility());
        assertNull(AccountManager.loadSavedTicket(demo));
    }

    @Test
    public void logoutClearsTheAccountAndTellsTheGame() throws Exception {
        YYHLoginActivity login = pressLogin();
        type(login, "edit_login_phone", "13800000003");
        enterCode(login, "edit_login_captcha", "13800000003", false);
        click(login, "login");
        awaitScreen("登录成功: yyh");

        demo.findViewById(6).performClick();
        awaitScreen("已退出登录");
        assertFalse(YYHSDKAPI.isLogined());
        assertNull(YYHSDKAPI.getAccount(demo));
        assertNull(AccountManager.loadSavedTicket(demo));
        login = pressLogin();
        assertEquals(View.VISIBLE, view(login, "edit_login_phone").getVisibility());
    }

    /** A different four-digit code than the one sent. */
    private static String wrong(String code) {
        return String.format("%04d", (Integer.parseInt(code) + 1) % 10000);
    }

    @Test
    public void refusalsStayOnTheirScreenAndCloseCancels() throws Exception {
        YYHLoginActivity login = pressLogin();
        click(login, "login");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(login, "edit_login_phone", "13800000004");
        click(login, "login");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        passwordLogin(login, "", "secret6");
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        passwordLogin(login, "player@example.com", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        passwordLogin(login, "player@example.com", "secret6");
        awaitToast("账号不存在");

        click(login, "regist");
        type(login, "edit_register_email", "player@example.com");
        enterCode(login, "edit_register_captcha", "player@example.com", false);
        CaptchaEditText code = (CaptchaEditText) view(login, "edit_register_captcha");
        code.setText(wrong(code.getText().toString()));
        type(login, "edit_register_password", "secret6");
        click(login, "btn_regist");
        awaitToast("验证码不正确");
        assertEquals(View.VISIBLE, view(login, "btn_regist").getVisibility());
        login.onBackPressed();
        idle();
        assertEquals(View.VISIBLE, view(login, "switchFastLogin").getVisibility());

        register(login, "player@example.com", "secret6");
        click(login, "retrieve_password");
        ((RadioButton) view(login, "radio_retrievePassword_mail")).setChecked(true);
        type(login, "edit_retrievePassword_email", "player@example.com");
        enterCode(login, "edit_retrievePassword_captcha", "player@example.com", false);
        code = (CaptchaEditText) view(login, "edit_retrievePassword_captcha");
        code.setText(wrong(code.getText().toString()));
        type(login, "edit_retrievePassword_password", "secret7");
        click(login, "button_retrievePassword_confirm");
        awaitToast("验证码不正确");
        click(login, "text_retrievePassword_title");
        passwordLogin(login, "player@example.com", "secret7");
        awaitToast("密码错误");
        assertFalse(login.isFinishing());
        assertFalse(demo.screenText().contains("登录"));

        click(login, "iv_close");
        awaitScreen("登录取消");
        assertFalse(YYHSDKAPI.isLogined());
        assertTrue(login.isFinishing());
    }
}
