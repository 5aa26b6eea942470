package com.sdkdemo.yyh;

import android.content.Intent;

import com.sdkdemo.stub.StandInServer;
import com.telmevia.sdk.CPInfo;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start (README): runs the demo game under Robolectric against the stand-in server and prints
 * its screen. mvn -q test -Dtest=DemoRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class DemoRun {

    /** The stand-in the last startDemo() started (tests read captcha codes from it). */
    public static StandInServer server;

    public static DemoActivity startDemo() throws Exception {
        CPInfo cpInfo = new CPInfo();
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

    @Test
    public void run() throws Exception {
        DemoActivity demo = startDemo();
        System.out.println("==== demo screen ====");
        System.out.println("[闪屏] [登录] [支付] [用户中心] [悬浮窗] [退出登录]");
        System.out.print(demo.screenText());
        System.out.println("=====================");
    }
}
