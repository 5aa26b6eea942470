/*
 * Runs the demo activity through SDK start-up and checks the effects: the init result, saved
 * orientation, device info, crash handler, analytics events and the init log that reaches the
 * server. It also covers single-game init with and without a network, ordering without phone-state
 * permission, splash timing, and the inputs init refuses. setUp starts the demo and tearDown stops
 * it. awaitLog polls the server's uploaded logs while pumping the main looper.
 */
package com.telmevia.sdk;

import static com.sdkdemo.yyh.DemoRun.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.fentenix.DeviceInfo;
import com.fentenix.core.AppGlobal;
import com.fentenix.sdk.main.FenteNix;
import com.fentenix.trace.CrashHandler;
import com.sdkdemo.yyh.DemoActivity;
import com.sdkdemo.yyh.DemoRun;
import com.selrovan.usersdk.YYHSplashActivity;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The start job: the demo game inits the SDK, shows the splash and uses the small calls.
 */
@RunWith(RobolectricTestRunner.class)
public class InitJobTest {
    /**
     * Started fresh for each test by DemoRun.startDemo.
     */
    private DemoActivity demo;

    @Before
    public void setUp() throws Exception {
        demo = DemoRun.startDemo();
    }

    @After
    public void tearDown() {
        DemoRun.stopDemo();
    }

    /**
     * Copies only appid and the keys and sets needAccount, so fields such as orientation keep
     * CPInfo's defaults.
     */
    private static CPInfo copy(CPInfo from, boolean needAccount) {
        CPInfo cpInfo = new CPInfo();
        cpInfo.appid = from.appid;
        cpInfo.loginId = from.loginId;
        cpInfo.loginKey = from.loginKey;
        cpInfo.privateKey = from.privateKey;
        cpInfo.publicKey = from.publicKey;
        cpInfo.needAccount = needAccount;
        return cpInfo;
    }

    /** Waits (10 s at most) for the stand-in to hold a log with all the parts. */
    private String awaitLog(String... parts) throws Exception {
        // Each round scans every uploaded log for one that holds all the parts. It then idles the
        // main looper for 10 ms and sleeps 30 ms so upload work can run; with no parts given, the
        // first log matches.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
            for (String log : server.uploadedLogs()) {
                boolean all = true;
                for (String part : parts) {
                    all &= log.contains(part);
                }
                if (all) {
                    return log;
                }
            }
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
        }
        throw new AssertionError("no log with " + java.util.Arrays.toString(parts) + " in " + server.uploadedLogs());
    }

    /**
     * True when any ShadowLog entry under the tag has a message containing the text.
     */
    private static boolean logged(String tag, String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(part)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void initSetsTheSdkGoingAndTheInitLogReachesTheServer() throws Exception {
        CPInfo cpInfo = YYHSDKAPI.cpInfo;
        // The demo screen shows the result of the init that startDemo ran, and it must be true.
        assertTrue(demo.screenText().contains("init: true"));
        assertEquals(YYHSDKAPI.TYPE_ONLINE_ACCOUNT, YYHSDKAPI.sdkType);
        // FenteNix.init: orientation saved, DeviceInfo filled, SdkBootstrap and the analytics session going
        SharedPreferences config = demo.getSharedPreferences("fentenix_config", Context.MODE_PRIVATE);
        assertEquals(FenteNix.PORTRAIT, config.getInt("mark_landscape", -1));
        assertEquals(cpInfo.appid, DeviceInfo.getInstance().appId);
        assertNotNull(DeviceInfo.getInstance().getContext());
        assertSame(demo, AppGlobal.getActivity());
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        assertTrue(logged("Analytics", "\"event\":\"session_start\""));
        assertTrue(logged("Analytics", "\"event\":\"init\""));
        // The uploaded init log must name the same appid that cpInfo holds.
        awaitLog("\"logType\":\"init\"", "\"sdkType\":\"101\"", "\"appid\":\"" + cpInfo.appid + "\"");

        // Fixed landscape and portrait become their sensor variants, so the device can still turn
        // within that orientation.
        YYHSDKAPI.setScreenOriation(demo, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, demo.getRequestedOrientation());
        YYHSDKAPI.setScreenOriation(demo, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, demo.getRequestedOrientation());
        // the channel the app's manifest declares
        assertEquals("demo", YYHSDKAPI.readMarkerPay(demo));

        // without network a single-game init keeps its log in the file, quietly with debug off
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) demo.getSystemService(Context.CONNECTIVITY_SERVICE));
        network.setDefaultNetworkActive(false);
        // Logs sent so far; the offline init below must not add to this count.
        int sent = server.uploadedLogs().size();
        YYHSDKAPI.setDebugModel(false);
        ShadowLog.clear();
        CPInfo single = copy(cpInfo, false);
        // With needAccount false, singleInit sets the no-account type.
        assertTrue(YYHSDKAPI.singleInit(demo, single, null));
        assertEquals(YYHSDKAPI.TYPE_SINAGE_NOACCOUNT, YYHSDKAPI.sdkType);
        // With debug off, nothing is logged under the SDK tag.
        assertTrue(ShadowLog.getLogsForTag(YYHSDKAPI.TAG).isEmpty());
        // The short wait gives a stray upload time to show up before the count is compared; the
        // log goes to log.txt under the files directory instead.
        Thread.sleep(200);
        assertEquals(sent, server.uploadedLogs().size());
        assertTrue(new File(demo.getFilesDir(), "YYH_SDK/Log/log.txt").exists());

        // with network again the next start sends the recorded file
        network.setDefaultNetworkActive(true);
        YYHSDKAPI.setDebugModel(true);
        // The second start, online and with debug on, logs its completion message and sends the
        // recorded file as a JSON array, so the text starts with [{ and ends with }].
        assertTrue(YYHSDKAPI.singleInit(demo, single, null));
        assertTrue(logged(YYHSDKAPI.TAG, "初始化完成"));
        String recorded = awaitLog("[{\"logType\":\"init\"", "\"sdkType\":\"202\"");
        assertTrue(recorded, recorded.endsWith("}]"));
    }

    @Test
    public void aGameWithoutAccountsSignsItsOrderWhenTheDeviceIdIsRefused() throws Exception {
        // Without READ_PHONE_STATE the device id cannot be read, yet getPayString must still
        // return a "transdata=" string.
        shadowOf((TelephonyManager) demo.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        assertTrue(YYHSDKAPI.singleInit(demo, copy(YYHSDKAPI.cpInfo, false), null));
        String order = new PayParams().buildWaresid(1).buildWaresName("金币").buildPrice(6)
                .buildCporderid("o1").getPayString(demo);
        assertTrue(order, order.startsWith("transdata="));
    }

    @Test
    public void splashShowsItsLayoutThenClosesItself() throws Exception {
        YYHSDKAPI.startSplash(demo, 0xFF3F51B5, 1500);
        // The started intent carries a duration extra of 3000 ms, not the 1500 passed in.
        assertEquals(3000L, shadowOf(demo).getNextStartedActivity().getLongExtra("duration", 0));

        // Clicking the demo's view with id 1 starts another splash, and that intent builds the
        // activity below.
        demo.findViewById(1).performClick();
        Intent intent = shadowOf(demo).getNextStartedActivity();
        assertEquals(YYHSplashActivity.class.getName(), intent.getComponent().getClassName());
        // Taken before setup, so the 3000 ms window is measured from launch.
        long start = SystemClock.uptimeMillis();
        YYHSplashActivity splash = Robolectric.buildActivity(YYHSplashActivity.class, intent).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, splash.getRequestedOrientation());
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        View root = ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        int blue = splash.getResources().getIdentifier("yyh_blue", "color", splash.getPackageName());
        // The root view's background must be the yyh_blue colour resource, looked up by its name.
        assertEquals(splash.getResources().getColor(blue), ((ColorDrawable) root.getBackground()).getColor());

        // Idling to 1 ms short of 3000 ms after start leaves the splash open; one more second must
        // finish it.
        ShadowLooper.idleMainLooper(start + 2999 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
        assertFalse(splash.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refusals() throws Exception {
        CPInfo good = YYHSDKAPI.cpInfo;
        AccountCallback callback = new AccountCallback() {
            @Override
            public void onSwitchAccount(com.selrovan.usersdk.Account account, com.selrovan.usersdk.Account lastAccount) {
            }

            @Override
            public void onLogout() {
            }
        };
        // A null CPInfo with a callback, or needAccount true with no callback, makes both init and
        // singleInit return false.
        assertFalse(YYHSDKAPI.init(demo, null, callback));
        assertFalse(YYHSDKAPI.singleInit(demo, null, callback));
        assertFalse(YYHSDKAPI.init(demo, copy(good, true), null));
        assertFalse(YYHSDKAPI.singleInit(demo, copy(good, true), null));

        // FenteNix.init shows its toast and stops before saving anything
        SharedPreferences config = demo.getSharedPreferences("fentenix_config", Context.MODE_PRIVATE);
        CPInfo noAppId = copy(good, false);
        // With an empty appid, init still returns true, but FenteNix.init only shows its toast.
        noAppId.appid = "";
        noAppId.orientation = CPInfo.LANDSCAPE;
        assertTrue(YYHSDKAPI.init(demo, noAppId, null));
        assertEquals("appId is null ", ShadowToast.getTextOfLatestToast());
        // Screen type 5 is outside the accepted 0, 1 and 6, so it is refused too; the saved
        // orientation and appId keep their earlier values.
        FenteNix.init(demo, 5, good.appid);
        assertEquals("param screenType is 0 、 1 、6", ShadowToast.getTextOfLatestToast());
        assertEquals(FenteNix.PORTRAIT, config.getInt("mark_landscape", -1));
        assertEquals(good.appid, DeviceInfo.getInstance().appId);

        // the test-server switch obeys the demo app only
        Context otherGame = new ContextWrapper(demo) {
            @Override
            public String getPackageName() {
                return "com.example.game";
            }
        };
        YYHSDKAPI.connectTestServer(otherGame, false);
        assertTrue(YYHSDKAPI.connectTestServer);
        YYHSDKAPI.connectTestServer(demo, false);
        assertFalse(YYHSDKAPI.connectTestServer);
    }
}
