/*
 * Drives UserApi and HttpManager against the local server that StandInServer installs, with
 * results posted to a Handler on the main looper. setUp points YYHSDKAPI at that server and
 * tearDown undoes it. reply() pumps the looper until a message arrives, then parses it as an
 * account reply.
 */
package com.selrovan.usersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sdkdemo.stub.StandInServer;
import com.telmevia.sdk.CPInfo;
import com.telmevia.sdk.YYHSDKAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UserApiTest {
    private StandInServer server;
    /**
     * Filled on the main looper by handler; reply() takes messages off the front in the order they
     * arrived.
     */
    private final List<Message> replies = new ArrayList<Message>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message.obtain copies the message, because Android recycles the one passed to
            // handleMessage once the method returns.
            replies.add(Message.obtain(msg));
        }
    };

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CPInfo cpInfo = new CPInfo();
        server = StandInServer.install(app, cpInfo);
        YYHSDKAPI.cpInfo = cpInfo;
        // The CPInfo and the test-server flag are static, so tearDown must reset the flag for
        // later tests.
        YYHSDKAPI.connectTestServer = true;
    }

    @After
    public void tearDown() {
        server.stop();
        YYHSDKAPI.connectTestServer = false;
        System.clearProperty("yyh.testserver");
    }

    /** The reply the account server's call hands its handler, read as the screens read it. */
    private AccountResponse reply() throws InterruptedException {
        // Robolectric's main looper runs only when idled, so the loop advances it 100 ms at a time
        // and sleeps briefly so background requests can finish. It gives up after 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (replies.isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertFalse("no reply", replies.isEmpty());
        Message msg = replies.remove(0);
        // what must be 1, and obj is the HttpManager.QueuedRequest whose result holds the raw
        // reply text.
        assertEquals(1, msg.what);
        return ResponseParser.parseUserInfo((String) ((HttpManager.QueuedRequest) msg.obj).result);
    }

    @Test
    public void passwordLoginAcceptsTheRightPasswordOnly() throws Exception {
        UserApi api = UserApi.getInstance(RuntimeEnvironment.getApplication());
        // The password goes out already encrypted by CryptoUtils, the same way login sends it
        // below.
        api.register("player@example.com", CryptoUtils.encryptString("secret6"), handler, 260);
        assertEquals(0, reply().status);

        api.login("player@example.com", CryptoUtils.encryptString("secret6"), handler, 256);
        AccountResponse login = reply();
        assertEquals(0, login.status);
        assertEquals("player@example.com", login.account.userName);
        assertFalse(login.account.ticket.isEmpty());

        api.login("player@example.com", CryptoUtils.encryptString("secret7"), handler, 256);
        AccountResponse refused = reply();
        // A wrong password gives ErrorMsg.ERROR, the server's message and no account.
        assertEquals(ErrorMsg.ERROR, refused.status);
        assertEquals("密码错误", refused.message);
        assertNull(refused.account);

        api.loginByTicket(login.account.ticket, handler, 257);
        assertEquals("player@example.com", reply().account.userName);
        api.loginByTicket("no-such-ticket", handler, 257);
        assertEquals("票据无效，请重新登录", reply().message);
    }

    @Test
    public void requestsStillGoOutAfterSixThatCouldNotStart() throws Exception {
        HttpManager manager = HttpManager.getInstance(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 6; i++) {
            // Each of these six posts targets a host name that cannot resolve; the ticket login
            // after them must still reach the server and get its reply.
            manager.postApi(new ArrayList<NameValuePair>(), "http://no such host/", handler, 1);
        }
        UserApi.getInstance(RuntimeEnvironment.getApplication()).loginByTicket("no-such-ticket", handler, 257);
        assertEquals("票据无效，请重新登录", reply().message);
    }
}
