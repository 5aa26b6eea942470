package com.sdkdemo.yyh;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fentenix.ui.resource.ResourceLookup;
import com.sdkdemo.stub.StandInServer;
import com.selrovan.usersdk.CaptchaEditText;
import com.telmevia.sdk.CPInfo;
import com.telmevia.sdk.YYHSDKAPI;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (README): runs the demo game under Robolectric against the stand-in server and prints
 * its screen. mvn -q test -Dtest=DemoRun -Dsurefire.failIfNoSpecifiedTests=false
 * Its static helpers drive the demo and the SDK's screens in the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoRun {

    /** The stand-in the last startDemo() started (tests read captcha codes from it). */
    public static StandInServer server;

    /**
     * Passes the CPInfo in the intent extra, then idles 20 rounds of 100 ms plus a 50 ms sleep
     * (about 3 s) so init's background work and its main-thread callbacks finish.
     */
    public static DemoActivity startDemo() throws Exception {
        CPInfo cpInfo = new CPInfo();
        // Kept in the static field so enterCode and the tests can read the codes it "sent".
        server = StandInServer.install(RuntimeEnvironment.getApplication(), cpInfo);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DemoActivity.class)
                .putExtra(DemoActivity.EXTRA_CPINFO, cpInfo);
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class, intent).setup().get();
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        return demo;
    }

    /** Logs out, sets the test-server switch back as the demo sets it and stops the stand-in. */
    public static void stopDemo() {
        YYHSDKAPI.logout();
        YYHSDKAPI.connectTestServer = true;
        server.stop();
    }

    /**
     * Idles twice with a sleep between, so work other threads post during the gap is run too.
     */
    public static void idle() {
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of being lost.
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
    }

    /** Idles the main looper until the condition holds (10 s at most, for a loaded machine). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            idle();
        }
        // Checked once more after the deadline, so a condition that came true in the last idle
        // still passes.
        assertTrue("timed out", condition.call());
    }

    /**
     * Compares with the latest toast only; click() resets the toasts first.
     */
    public static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    public static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    public static View root(Dialog d) {
        return d.getWindow().getDecorView();
    }

    public static View find(Activity a, String id) {
        return find(root(a), id);
    }

    /** The view with the id the SDK's code uses, once a screen or fragment on its way has put it there. */
    public static View find(View root, String id) {
        // The id is looked up by name under the root's context, as the SDK's own code does.
        int res = ResourceLookup.getId(root.getContext(), id);
        long end = System.currentTimeMillis() + 10000;
        while (root.findViewById(res) == null && System.currentTimeMillis() < end) {
            idle();
        }
        View v = root.findViewById(res);
        // Fails with the id name, so a missing view is easy to place.
        assertNotNull(id, v);
        return v;
    }

    public static String text(View root, String id) {
        return ((TextView) find(root, id)).getText().toString();
    }

    public static void type(View root, String id, String text) {
        ((TextView) find(root, id)).setText(text);
    }

    /** Clicks after clearing the toasts, so that only the click's own toast is read after it. */
    public static void click(View root, String id) {
        View v = find(root, id);
        // Reset before the click, so an older toast with the same text cannot satisfy
        // await(toast(...)).
        ShadowToast.reset();
        v.performClick();
        idle();
    }

    public static Dialog latestDialog() throws Exception {
        // Idles first so a dialog the last click opens gets created before the wait.
        idle();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Asks for a code with the captcha field's own button and types the code the stand-in "sent". */
    public static void enterCode(View root, String captchaId, final String receiver) throws Exception {
        // The code held before the request; the wait needs a different one, so a code from an
        // earlier request is never typed again.
        final String before = server.sentCode(receiver);
        View captcha = find(root, captchaId);
        // get_captcha is looked up inside the captcha field's own view.
        click(captcha, "get_captcha");
        await(new Callable<Boolean>() {
            public Boolean call() {
                String code = server.sentCode(receiver);
                return code != null && !code.equals(before);
            }
        });
        ((CaptchaEditText) captcha).setText(server.sentCode(receiver));
    }

    @Test
    public void run() throws Exception {
        DemoActivity demo = startDemo();
        System.out.println("==== demo screen ====");
        // A fixed legend printed as is, ahead of the demo's screen text.
        System.out.println("[闪屏] [登录] [支付] [用户中心] [悬浮窗] [退出登录]");
        System.out.print(demo.screenText());
        System.out.println("=====================");
    }
}
