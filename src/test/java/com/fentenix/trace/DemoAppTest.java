/*
 * Drives the demo app end to end: it starts the demo, logs in with a phone code on the SDK's login
 * screen, then presses pay and checks two side effects of the payment session. It first waits for
 * an account row for the game's appid to appear in the provider. It then asserts that the payment
 * hub was the activity started, and that the row holds the logged-in user name with non-empty
 * token and data fields. The trace file's length is recorded before paying, so only lines written
 * after that point are searched for the start-pay event.
 */
package com.fentenix.trace;

import static com.sdkdemo.yyh.DemoRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;

import com.fentenix.provider.ProviderContract;
import com.fentenix.ui.activity.normalpay.PayHubActivity;
import com.sdkdemo.yyh.DemoActivity;
import com.sdkdemo.yyh.DemoRun;
import com.selrovan.usersdk.YYHLoginActivity;
import com.telmevia.sdk.YYHSDKAPI;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * In the demo app, a payment session started from the demo keeps its account through
 * PayProvider and writes its trace lines to the SDK's log file.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoAppTest {

    /**
     * Runs after every test, failed ones included, so the server started by startDemo and the
     * login do not carry over into the next test.
     */
    @After
    public void tearDown() {
        DemoRun.stopDemo();
    }

    /**
     * Returns the UTF-8 text from offset to the end of the file. An offset past the end gives an
     * empty array, and so an empty string, instead of a negative array size. Only the bytes
     * present when length() is read are taken, so lines flushed later need another call.
     */
    private static String readFrom(File file, long offset) throws Exception {
        RandomAccessFile in = new RandomAccessFile(file, "r");
        try {
            byte[] bytes = new byte[(int) Math.max(0, in.length() - offset)];
            in.seek(offset);
            in.readFully(bytes);
            return new String(bytes, "UTF-8");
        } finally {
            in.close();
        }
    }

    @Test
    public void paySessionKeepsItsAccountInTheProviderAndTracesToTheLogFile() throws Exception {
        final DemoActivity demo = DemoRun.startDemo();
        final String phone = "13800000012";
        // View id 2 starts the SDK's login activity. Robolectric only records the intent, so the
        // screen is built here from the next started intent.
        demo.findViewById(2).performClick();
        YYHLoginActivity login = Robolectric.buildActivity(YYHLoginActivity.class,
                shadowOf(demo).getNextStartedActivity()).setup().get();
        type(root(login), "edit_login_phone", phone);
        enterCode(root(login), "edit_login_captcha", phone);
        click(root(login), "login");
        // Login finishes asynchronously, so the condition is polled while the main looper idles,
        // failing after about 10 s.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return demo.screenText().contains("登录成功");
            }
        });

        final File traceFile = Tracer.internalLog.getCurrentFile();
        // The search for the trace line starts at this length, so lines from the login cannot
        // satisfy it.
        long traced = traceFile.length();
        // View id 3 starts the payment, and a real-name dialog comes up before it.
        demo.findViewById(3).performClick();
        // closing the real-name dialog goes on to the payment
        click(root(latestDialog()), "yyh_image_authenticationDialog_close");
        final String[] columns = { "username", "accesstoken", "data1" };
        // The provider row is written asynchronously, so the test waits for it before checking
        // which activity was started.
        await(new Callable<Boolean>() {
            public Boolean call() {
                Cursor c = demo.getContentResolver().query(ProviderContract.AccountColumns.contentUri, columns,
                        "appid=?", new String[] { YYHSDKAPI.cpInfo.appid }, null);
                try {
                    return c.getCount() > 0;
                } finally {
                    c.close();
                }
            }
        });
        // The next intent recorded on the demo must be the payment hub.
        assertEquals(PayHubActivity.class.getName(),
                shadowOf(demo).getNextStartedActivity().getComponent().getClassName());
        Cursor c = demo.getContentResolver().query(ProviderContract.AccountColumns.contentUri, columns,
                "appid=?", new String[] { YYHSDKAPI.cpInfo.appid }, null);
        // Exactly one row must exist for this appid.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(YYHSDKAPI.getAccount(demo).userName, c.getString(0));
        assertFalse(c.getString(1).isEmpty());
        assertFalse(c.getString(2).isEmpty());
        c.close();

        // the file writer flushes its lines every 10 s
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        // Copied into a final local so the anonymous Callable can capture it.
        final long offset = traced;
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return readFrom(traceFile, offset).contains("\"event\":\"call_startpay\"");
            }
        });
    }
}
