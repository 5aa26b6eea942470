/*
 * Drives the user SDK's account centre through the demo app, with a fresh demo and server for
 * every test. Each test logs in by phone code, which also stores the server's latest notice and
 * letter. It then opens the centre from the intent the demo recorded and works its screens by view
 * id. Covered are the account tab's password, phone, real-name, records, recharge, sub-account and
 * exit; the gift tab, including a second centre holding an older list; the message tab and its
 * unread marks; the floating toolbar; and the message polling alarm. Server-side data is added
 * with sendLetter and postNotice before a poll.
 */
package com.selrovan.usersdk;

import static com.sdkdemo.yyh.DemoRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fentenix.ui.widget.IPayLoadingDialog;
import com.sdkdemo.yyh.DemoActivity;
import com.sdkdemo.yyh.DemoRun;
import com.telmevia.sdk.CPInfo;
import com.telmevia.sdk.YYHSDKAPI;

import java.io.File;
import java.nio.file.Files;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The account centre job: the centre's tabs, the toolbar and the messages, from the demo
 * after login, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountCenterJobTest {
    /**
     * Fresh for each test from setUp; the helpers below read its recorded intents.
     */
    private DemoActivity demo;

    @Before
    public void setUp() throws Exception {
        // Also sets DemoRun.server, which enterCode and the sendLetter and postNotice calls use.
        demo = DemoRun.startDemo();
    }

    @After
    public void tearDown() {
        // Logs out and stops the server so login state does not carry into the next test.
        DemoRun.stopDemo();
    }

    /** Logs in with a phone code on the SDK's login screen that the last press opened. */
    private void phoneLogin(String phone) throws Exception {
        // Consumes the intent the last button press recorded, which must be the login screen.
        Intent intent = shadowOf(demo).getNextStartedActivity();
        assertEquals(YYHLoginActivity.class.getName(), intent.getComponent().getClassName());
        YYHLoginActivity login = Robolectric.buildActivity(YYHLoginActivity.class, intent).setup().get();
        // Lets the new screen's posted work run before typing.
        idle();
        type(root(login), "edit_login_phone", phone);
        enterCode(root(login), "edit_login_captcha", phone);
        click(root(login), "login");
        // logged in, and the login's fetch of the latest notice and letter stored
        final MessageStore store = MessageStore.getInstance(demo);
        // Waits on all three conditions, since the tests read the stored notice and letter right
        // after login.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return AccountManager.isLogin() && store.getLatestNotify() != null && store.getLatestLetter() != null;
            }
        });
    }

    /**
     * Consumes the next intent recorded on the demo and builds the centre from it, so each call
     * needs a fresh press that opened the centre.
     */
    private YYHAccountCenterActivity nextCentre() throws Exception {
        Intent intent = shadowOf(demo).getNextStartedActivity();
        assertEquals(YYHAccountCenterActivity.class.getName(), intent.getComponent().getClassName());
        YYHAccountCenterActivity centre = Robolectric.buildActivity(YYHAccountCenterActivity.class, intent).setup().get();
        idle();
        return centre;
    }

    /** Presses the demo's account centre button while nobody is logged in: login comes first, then the centre. */
    private YYHAccountCenterActivity loginAndOpenCentre(String phone) throws Exception {
        // View id 4 is the centre button. With nobody logged in, the first intent is the login
        // screen, and the centre's intent is queued after the login.
        demo.findViewById(4).performClick();
        phoneLogin(phone);
        return nextCentre();
    }

    @SuppressWarnings("unchecked")
    private static <T> T fragment(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void accountTab() throws Exception {
        YYHAccountCenterActivity centre = loginAndOpenCentre("13800000001");
        final View page = root(centre);
        String userName = AccountManager.getCurrentUser().userName;
        assertEquals(userName, text(page, "yyh_tv_account"));
        // The balance arrives after the page loads, so it is awaited.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return text(page, "yyh_tv_sum").equals("余额：0.0豆");
            }
        });
        // The phone is masked: 13800000001 shows as 138****0001, keeping the first three and last
        // four digits.
        assertEquals("手机号：138****0001", text(page, "yyh_center_tv_bingding"));

        // a phone account has no password yet: set one, then change it
        assertEquals("设置密码", text(page, "yyh_text_userAccount_password"));
        // With no password set the form has a single password field. After one is set, the same
        // row opens a form with old and new fields.
        click(page, "yyh_center_rl_pwd");
        Dialog form = latestDialog();
        type(root(form), "edit_form_password", "secret6");
        click(root(form), "yyh_form_submit");
        await(toast("设置成功"));
        // A successful submit closes the form.
        assertFalse(form.isShowing());
        assertEquals("修改密码", text(page, "yyh_text_userAccount_password"));
        click(page, "yyh_center_rl_pwd");
        form = latestDialog();
        type(root(form), "edit_form_oldPassword", "secret6");
        type(root(form), "edit_form_newPassword", "secret7");
        click(root(form), "yyh_form_submit");
        await(toast("修改成功"));

        // a new phone: the old one is checked with a code, then the new one bound with a code
        click(page, "yyh_center_rl_binding");
        form = latestDialog();
        type(root(form), "edit_form_oldPhone", "13800000001");
        enterCode(root(form), "edit_form_captcha", "13800000001");
        click(root(form), "yyh_form_submit");
        // The first form is kept so the wait below looks for a second FormDialog and not the first
        // one still being latest.
        final Dialog verified = form;
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof FormDialog && ShadowDialog.getLatestDialog() != verified;
            }
        });
        form = latestDialog();
        // The second form shows the new-phone field.
        assertTrue(find(root(form), "edit_form_newPhone").isShown());
        type(root(form), "edit_form_newPhone", "13900000002");
        enterCode(root(form), "edit_form_captcha", "13900000002");
        click(root(form), "yyh_form_submit");
        await(toast("绑定成功"));
        assertEquals("手机号：139****0002", text(page, "yyh_center_tv_bingding"));

        // real-name details go to the server
        assertEquals("未实名认证，点击认证", text(page, "yyh_text_userAccount_authenticationTips"));
        click(page, "yyh_center_rl_authentication");
        Dialog auth = latestDialog();
        type(root(auth), "yyh_edit_authenticationDialog_name", "张三");
        // An 18-character ID passes the form's check, unlike the 5-digit one in
        // accountTabRefusals.
        type(root(auth), "yyh_edit_authenticationDialog_idcard", "11010119900307123X");
        click(root(auth), "yyh_button_authenticationDialog_submit");
        await(toast("实名认证成功"));
        assertEquals("已实名认证", text(page, "yyh_text_userAccount_authenticationTips"));

        // the records page opens in the SDK's web page
        click(page, "yyh_center_rl_cz");
        // The records row starts a web activity. Its title and URL travel as the EXTRA_TITLE and
        // EXTRA_URL extras, and the web view must load that URL.
        Intent web = shadowOf(centre).getNextStartedActivity();
        assertEquals("查看记录", web.getStringExtra("EXTRA_TITLE"));
        YYHWebActivity records = Robolectric.buildActivity(YYHWebActivity.class, web).setup().get();
        assertEquals("查看记录", text(root(records), "tView_atyWeb_title"));
        assertEquals(web.getStringExtra("EXTRA_URL"), shadowOf((android.webkit.WebView) find(root(records), "wView_atyWeb")).getLastLoadedUrl());

        // the recharge button opens the cashier's recharge (its payment is the payment job's)
        click(page, "yyh_btn_chongzhi");
        // With real-name details done, recharge goes straight to a loading dialog; in
        // accountTabRefusals the same press opens the real-name dialog instead.
        assertTrue(ShadowDialog.getLatestDialog() instanceof IPayLoadingDialog);

        // switch to the sub-account the server lists
        click(page, "yyh_center_rl_return");
        final ListView accounts = (ListView) find(root(latestDialog()), "yyh_account_list");
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Two entries: the main account and one sub-account.
                return accounts.getAdapter() != null && accounts.getAdapter().getCount() == 2;
            }
        });
        // The sub-account at index 1 is named vice_, then the user name, then _1.
        final String vice = (String) accounts.getAdapter().getItem(1);
        assertEquals("vice_" + userName + "_1", vice);
        // Passes a null view; position 1 is the sub-account.
        accounts.performItemClick(null, 1, 1);
        await(toast("切换成功"));
        // The demo's screen logs the switch as old name -> new name.
        assertTrue(demo.screenText(), demo.screenText().contains("切换账号: " + userName + " -> " + vice));
        assertEquals(vice, text(page, "yyh_tv_account"));
        assertEquals(vice, AccountManager.getCurrentUser().userName);

        // the sub-account has no phone: it binds one with a code
        click(page, "yyh_center_rl_binding");
        form = latestDialog();
        // Without a bound phone the form asks for a single phone field, not old then new.
        type(root(form), "edit_form_phone", "13700000003");
        enterCode(root(form), "edit_form_captcha", "13700000003");
        click(root(form), "yyh_form_submit");
        await(toast("绑定成功"));
        assertEquals("手机号：137****0003", text(page, "yyh_center_tv_bingding"));

        // exit logs out and closes the centre
        click(page, "yyh_center_logout");
        // The demo notes the logout, the login flag is off and the centre is finishing.
        assertTrue(demo.screenText().contains("已退出登录"));
        assertFalse(AccountManager.isLogin());
        assertTrue(centre.isFinishing());
    }

    @Test
    public void accountTabRefusals() throws Exception {
        YYHAccountCenterActivity centre = loginAndOpenCentre("13800000003");
        View page = root(centre);
        click(page, "yyh_center_rl_pwd");
        Dialog form = latestDialog();
        type(root(form), "edit_form_password", "12345");
        click(root(form), "yyh_form_submit");
        // Five characters is under the 6-character minimum. The check is local, so the toast is
        // read right after the click without waiting.
        assertEquals("密码为6~18字符", ShadowToast.getTextOfLatestToast());
        type(root(form), "edit_form_password", "secret6");
        click(root(form), "yyh_form_submit");
        await(toast("设置成功"));

        click(page, "yyh_center_rl_pwd");
        form = latestDialog();
        type(root(form), "edit_form_oldPassword", "wrong66");
        type(root(form), "edit_form_newPassword", "secret7");
        click(root(form), "yyh_form_submit");
        // A wrong old password leaves the form open.
        await(toast("原密码错误"));
        assertTrue(form.isShowing());
        form.dismiss();

        click(page, "yyh_center_rl_binding");
        form = latestDialog();
        // 138a fails the phone format check before any code is asked for.
        type(root(form), "edit_form_oldPhone", "138a");
        click(root(form), "yyh_form_submit");
        assertEquals("新输入正确的原手机号", ShadowToast.getTextOfLatestToast());
        type(root(form), "edit_form_oldPhone", "13800000003");
        enterCode(root(form), "edit_form_captcha", "13800000003");
        // Reads the code just sent so the next line can type a different one: 2222 if the code is
        // 1111, otherwise 1111, so the entry can never match.
        String code = server.sentCode("13800000003");
        ((CaptchaEditText) find(root(form), "edit_form_captcha")).setText(code.equals("1111") ? "2222" : "1111");
        click(root(form), "yyh_form_submit");
        await(toast("验证码不正确"));
        form.dismiss();

        // without real-name details the recharge button asks for them first
        click(page, "yyh_btn_chongzhi");
        Dialog auth = latestDialog();
        assertTrue(auth instanceof YYHAuthenticationDialog);
        // The dialog checks an empty name first, then the ID format, each with its own toast.
        click(root(auth), "yyh_button_authenticationDialog_submit");
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        type(root(auth), "yyh_edit_authenticationDialog_name", "张三");
        type(root(auth), "yyh_edit_authenticationDialog_idcard", "12345");
        click(root(auth), "yyh_button_authenticationDialog_submit");
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        // Failed checks leave the tab's real-name status unchanged.
        assertEquals("未实名认证，点击认证", text(page, "yyh_text_userAccount_authenticationTips"));
    }

    @Test
    public void giftTab() throws Exception {
        // Debug mode makes the SDK write the debug file read below; it is switched off again right
        // after the read.
        AccountManager.setDebugModel(true);
        YYHAccountCenterActivity centre = loginAndOpenCentre("13800000004");
        // a second centre opened before the gift is taken keeps the old list
        YYHAccountCenterActivity stale = openCentreAgain();
        // Opening the gift tab on the first centre loads its list from the server.
        final ListView list = giftList(centre);
        // Two gifts: one open with 3 left, one not yet started.
        assertEquals(2, list.getAdapter().getCount());
        View open = row(list, 0);
        assertEquals("新手礼包", text(open, "yyh_active_title"));
        assertEquals("领取", text(open, "yyh_active_btn"));
        assertEquals("剩余数量：3", text(open, "yyh_active_last_num"));
        // the debug log file holds the page asked for, not the ticket
        String debugLog = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "game_sdk.txt").toPath()), "UTF-8");
        assertTrue(debugLog, debugLog.contains("size=") && !debugLog.contains(AccountManager.getCurrentUser().ticket));
        AccountManager.setDebugModel(false);
        View later = row(list, 1);
        assertEquals("周末礼包", text(later, "yyh_active_title"));
        assertEquals("未开始", text(later, "yyh_active_btn"));
        // a start in the hour after midnight shows hour 00
        ((GiftItem) list.getAdapter().getItem(1)).startTime = new GregorianCalendar(2024, 0, 6, 0, 30).getTimeInMillis();
        // Changes the item's startTime and rebuilds the row, so a time of 00:30 must come out with
        // hour 00.
        assertEquals("活动开始时间：2024-01-06 00:30", text(row(list, 1), "yyh_active_dead_time"));

        find(open, "yyh_active_btn").performClick();
        // The in-progress label shows at once, before the server answers.
        assertEquals("领取中...", text(row(list, 0), "yyh_active_btn"));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return text(row(list, 0), "yyh_active_btn").equals("已领取");
            }
        });
        // Fetched again, since getView builds a fresh view from the adapter's current item.
        open = row(list, 0);
        String code = text(open, "yyh_active_code");
        // The code is 12 characters, and the remaining count drops from 3 to 2.
        assertEquals(12, code.length());
        assertEquals("剩余数量：2", text(open, "yyh_active_last_num"));
        // Copy puts the code on the clipboard and names it in a toast.
        find(open, "yyh_active_copy").performClick();
        assertEquals("已复制礼包码" + code + "至粘贴板", ShadowToast.getTextOfLatestToast());
        assertEquals(code, ((ClipboardManager) centre.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        // the stale list still offers the gift; the server answers the second receive
        ListView staleList = giftList(stale);
        // The stale row still offers the gift; the server refuses it, and the label goes back to
        // the receive state.
        find(row(staleList, 0), "yyh_active_btn").performClick();
        await(toast("您已经领取过该礼包"));
        assertEquals("领取", text(row(staleList, 0), "yyh_active_btn"));
        // a gift that has not started is not asked for
        find(row(staleList, 1), "yyh_active_btn").performClick();
        // One idle with no request expected, so the label stays as it was.
        idle();
        assertEquals("未开始", text(row(staleList, 1), "yyh_active_btn"));

        // a centre opened now shows what the server holds
        ListView freshList = giftList(openCentreAgain());
        // The fresh list shows the taken state with the same code.
        assertEquals("已领取", text(row(freshList, 0), "yyh_active_btn"));
        assertEquals(code, text(row(freshList, 0), "yyh_active_code"));
    }

    /** The centre's gift list once the server's page has arrived. */
    private static ListView giftList(YYHAccountCenterActivity centre) throws Exception {
        // The list view exists before its adapter, so the adapter is awaited after the tab is
        // tapped.
        click(root(centre), "yyh_center_tv_gift");
        final ListView list = (ListView) find(root(centre), "yyh_lv_center_gift");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        return list;
    }

    /**
     * Needs a logged-in user; otherwise the press would open login first.
     */
    private YYHAccountCenterActivity openCentreAgain() throws Exception {
        demo.findViewById(4).performClick();
        return nextCentre();
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row view from the adapter on each call, so it reflects the item's current
        // state; views returned earlier are not updated.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void messageTab() throws Exception {
        // Logs in through the login button, so no centre intent is queued.
        demo.findViewById(2).performClick();
        phoneLogin("13800000005");
        // the login fetched the latest notice and letter; a new letter arrives with the next poll
        server.sendLetter("13800000005", "活动通知", "周末双倍经验");
        // Waits until the latest notice is still the one from login and the latest letter is the
        // new one.
        pollOnce("开服公告", "活动通知");
        YYHAccountCenterActivity centre = openCentreAgain();
        View page = root(centre);
        // The centre's unread mark shows before the message tab is opened.
        assertEquals(View.VISIBLE, find(page, "yyh_center_msg_unread").getVisibility());

        click(page, "yyh_center_tv_msg");
        YYHAccountMessageListFragment messages = fragment(centre.getSupportFragmentManager(), YYHAccountMessageListFragment.class);
        View tab = messages.getView();
        // The notice sub-tab is chosen first, and the letter mark stays up while only notices are
        // shown.
        assertTrue(((RadioButton) find(tab, "yyh_center_msg_notify")).isChecked());
        assertEquals(View.VISIBLE, find(tab, "yyh_center_msg_letter_unread").getVisibility());
        assertEquals(View.VISIBLE, find(page, "yyh_center_msg_unread").getVisibility());
        // Notices and letters are child fragments of the message tab. Both lists use the id
        // yyh_lv_center_msg_nofity, so each is looked up inside its own fragment's view.
        ListView notices = (ListView) find(fragment(messages.getChildFragmentManager(), YYHAccountCPNotifyListFragment.class).getView(), "yyh_lv_center_msg_nofity");
        assertEquals(1, notices.getAdapter().getCount());
        assertEquals("开服公告", text(notices.getAdapter().getView(0, null, notices), "yyh_title"));

        // choosing the letters clears the unread marks
        click(tab, "yyh_center_msg_letter");
        assertEquals(View.GONE, find(tab, "yyh_center_msg_letter_unread").getVisibility());
        assertEquals(View.GONE, find(page, "yyh_center_msg_unread").getVisibility());
        ListView letters = (ListView) find(fragment(messages.getChildFragmentManager(), YYHAccountPrivateLetterListFragment.class).getView(), "yyh_lv_center_msg_nofity");
        // Two letters, newest first: the polled one, then the one from login.
        assertEquals(2, letters.getAdapter().getCount());
        View newest = letters.getAdapter().getView(0, null, letters);
        assertEquals("活动通知", text(newest, "yyh_title"));
        // The unread row is bold.
        assertTrue(bold(newest));
        assertEquals("欢迎加入", text(letters.getAdapter().getView(1, null, letters), "yyh_title"));

        // opening a letter shows it and marks it read in the store
        newest.performClick();
        Dialog letter = latestDialog();
        assertEquals("周末双倍经验", text(root(letter), "yyh_notification_content"));
        // Rebuilt after opening to read the row's new state.
        newest = letters.getAdapter().getView(0, null, letters);
        assertFalse(bold(newest));
        List<PrivateLetter> stored = MessageStore.getInstance(centre).getLetterList();
        // The opened letter is checked as the store's last entry, with isRead set to 1.
        assertEquals(1, stored.get(stored.size() - 1).isRead);
    }

    private static boolean bold(View row) {
        // Either a fake-bold paint or a bold typeface counts; a null typeface with plain paint is
        // not bold.
        TextView title = (TextView) find(row, "yyh_title");
        return title.getPaint().isFakeBoldText() || title.getTypeface() != null && title.getTypeface().getStyle() == Typeface.BOLD;
    }

    /** Starts the message service as the polling alarm does; waits for the store's latest notice and letter to be these. */
    private void pollOnce(final String notice, final String letter) throws Exception {
        // Takes the next scheduled alarm, which must already exist after login.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) demo.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull("no polling alarm", alarm);
        // The saved intent of the alarm's PendingIntent starts the service here with
        // startCommand(0, 1), as the alarm would.
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        Robolectric.buildService(YYHMessageService.class, intent).create().startCommand(0, 1);
        // Twenty idles let the service's work post back to the main looper before the store is
        // awaited.
        for (int i = 0; i < 20; i++) {
            idle();
        }
        final MessageStore store = MessageStore.getInstance(demo);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return store.getLatestNotify().title.equals(notice) && store.getLatestLetter().title.equals(letter);
            }
        });
        // One more idle so the UI updates that follow the store write have run.
        idle();
    }

    @Test
    public void toolbar() throws Exception {
        demo.findViewById(2).performClick();
        phoneLogin("13800000006");
        // View id 5 toggles the floating toolbar; it is pressed again at the end to hide it.
        demo.findViewById(5).performClick();
        // The toolbar is a separate window added through the window manager, so it is looked up
        // among the shadow's added views.
        ShadowWindowManagerImpl windows = Shadow.extract(demo.getWindowManager());
        View bar = toolbar(windows);
        assertNotNull(bar);
        View ball = find(bar, "yyh_qiuqiu_lay");
        // The expanded width, kept to compare with after folding.
        int expanded = ball.getLayoutParams().width;
        View badge = find(bar, "yyh_qiuqiu_message");

        // it folds to the edge after five seconds and opens again at a touch
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        // Six seconds covers the five-second fold delay.
        assertTrue(ball.getLayoutParams().width < expanded);
        // A tap at x = 5, on the left edge where the ball folded, expands it again.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 300, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 300, 0));
        assertEquals(expanded, ball.getLayoutParams().width);

        // a new message shows the badge, and reading it in the centre the toolbar opens hides it
        assertEquals(View.GONE, badge.getVisibility());
        server.sendLetter("13800000006", "新私信", "内容");
        pollOnce("开服公告", "新私信");
        assertEquals(View.VISIBLE, badge.getVisibility());

        // Clicking the toolbar opens the centre through the demo's next intent.
        bar.performClick();
        YYHAccountCenterActivity centre = nextCentre();
        click(root(centre), "yyh_center_tv_msg");
        click(fragment(centre.getSupportFragmentManager(), YYHAccountMessageListFragment.class).getView(), "yyh_center_msg_letter");
        // Viewing letters in that centre clears the toolbar's badge too.
        assertEquals(View.GONE, badge.getVisibility());

        // hidden while a drag's slide to the edge is still under way
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 300, 0));
        // Several move events form the drag. The hide is asked for right after release, while the
        // slide to the edge still runs.
        for (int i = 0; i < 7; i++) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200, 300, 0));
        }
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 300, 0));
        demo.findViewById(5).performClick();
        idle();
        // The toolbar's window must be gone even while the slide is under way.
        assertNull(toolbar(windows));
    }

    @Test
    public void centreOpenedBeforeLoginKeepsTheOrientationAndStopsItsImageThreads() throws Exception {
        // Set before the centre is requested, so it must survive the login detour.
        YYHSDKAPI.cpInfo.orientation = CPInfo.LANDSCAPE;
        // Counts Volley dispatcher threads before opening, so the test can check that the centre's
        // image threads stop on destroy.
        final int before = volleyThreads();
        demo.findViewById(4).performClick();
        phoneLogin("13800000008");
        Intent intent = shadowOf(demo).getNextStartedActivity();
        // The centre's intent carries the landscape orientation after the login.
        assertEquals(CPInfo.LANDSCAPE, intent.getIntExtra("orientation", -1));
        ActivityController<YYHAccountCenterActivity> centre = Robolectric.buildActivity(YYHAccountCenterActivity.class, intent).setup();
        // Called by hand on the live centre before it is torn down.
        centre.get().onAccountUpdate();
        centre.pause().stop().destroy();
        // The threads end asynchronously, so the count is awaited.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return volleyThreads() <= before;
            }
        });
    }

    /**
     * Counts the live threads that are Volley NetworkDispatcher instances.
     */
    private static int volleyThreads() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            n += t instanceof com.android.volley.NetworkDispatcher ? 1 : 0;
        }
        return n;
    }

    private View toolbar(ShadowWindowManagerImpl windows) {
        for (View v : windows.getViews()) {
            // Matches by the ball's id, since the window manager can hold other windows; returns
            // null when no window has it.
            if (v.findViewById(ResourceUtils.getId(demo, "yyh_qiuqiu_lay")) != null) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void messagePolling() throws Exception {
        demo.findViewById(2).performClick();
        phoneLogin("13800000007");
        String userName = AccountManager.getCurrentUser().userName;
        // the login stored the server's latest notice and letter
        MessageStore store = MessageStore.getInstance(demo);
        // Login stores the latest notice and letter with hasData set.
        assertEquals("开服公告", store.getLatestNotify().title);
        assertEquals("欢迎加入", store.getLatestLetter().title);
        assertTrue(store.getLatestNotify().hasData);
        assertTrue(store.getLatestLetter().hasData);
        // the notice shows in a dialog after five seconds, the letter's reminder after three minutes
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        // The first dialog after six seconds is the notice.
        Dialog notice = latestDialog();
        assertTrue(notice instanceof NotificationDialog);
        assertEquals("欢迎来到游戏，祝您游戏愉快！", text(root(notice), "yyh_notification_content"));
        notice.dismiss();
        // Three more minutes bring the letter's reminder dialog.
        ShadowLooper.idleMainLooper(3, TimeUnit.MINUTES);
        assertTrue(latestDialog() instanceof PersonalDialog);
        latestDialog().dismiss();

        // the polling alarm repeats every five minutes and starts the message service
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) demo.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        // Five minutes in milliseconds: 5 × 60 × 1000 = 300000.
        assertEquals(5 * 60 * 1000L, alarm.interval);
        assertTrue(shadowOf(alarm.operation).isService());
        // Both unread flags are cleared so the poll's effect on them can be seen.
        SpUtils.putBoolean(demo, "key_cp_notification_unread", false);
        SpUtils.putBoolean(demo, "key_private_letter_unread", false);
        pollOnce("开服公告", "欢迎加入");
        // nothing new on the server: nothing stored, nothing marked
        assertEquals(1, store.getNotifyList().size());
        assertFalse(SpUtils.getBoolean(demo, "key_cp_notification_unread", false));

        // A new notice and a letter for this user are both added before a single poll.
        server.postNotice("维护公告", "今晚十点停服维护");
        server.sendLetter(userName, "礼包到账", "请查收");
        pollOnce("维护公告", "礼包到账");
        // The new notice joins the store, and both unread flags are set.
        assertEquals(2, store.getNotifyList().size());
        assertEquals("维护公告", store.getLatestNotify().title);
        assertEquals("礼包到账", store.getLatestLetter().title);
        assertTrue(SpUtils.getBoolean(demo, "key_cp_notification_unread", false));
        assertTrue(SpUtils.getBoolean(demo, "key_private_letter_unread", false));
    }
}
