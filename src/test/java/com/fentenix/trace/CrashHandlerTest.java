/*
 * Checks that starting SdkBootstrap installs CrashHandler as the default uncaught-exception
 * handler. On a crash the handler writes a JSON report to its crash file and then passes the
 * throwable to the handler that was the default before. A second test checks that disk space is
 * still reported when external storage is not mounted. The default handler is JVM-wide static
 * state, so the first test saves it and restores it in finally. SdkBootstrap.release() runs both
 * before init and afterwards, so no other test shares the SDK's state.
 */
package com.fentenix.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.fentenix.core.AppGlobal;
import com.fentenix.core.model.ExtraInfo;
import com.fentenix.core.model.RequestHeader;
import com.fentenix.core.stats.SdkBootstrap;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void startUpInstallsHandlerThatWritesTheReportThenHandsOn() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> handedOn = new ArrayList<Throwable>();
        // This recording handler is installed before start, and the test expects CrashHandler to
        // pass the crash on to it.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handedOn.add(e);
            }
        });
        try {
            // Storage is set to mounted before the SDK starts, the opposite of the second test.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            SdkBootstrap.release();
            SdkBootstrap.init(activity, new RequestHeader("4.0.0", "4.0.3", "dev-1", "3001", "phone", 10020),
                    null, new ExtraInfo("N/A", "N/A", "N/A", "N/A", "N/A", "N/A"));
            SdkBootstrap.start();
            CrashHandler handler = CrashHandler.getInstance();
            assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());

            // a cause chain longer than the four throwables kept
            RuntimeException crash = new RuntimeException("boom", new IllegalStateException("root",
                    new Exception(new Exception(new Exception()))));
            // The handler is called directly instead of by throwing, so the test thread keeps
            // running.
            handler.uncaughtException(Thread.currentThread(), crash);

            assertEquals(1, handedOn.size());
            assertSame(crash, handedOn.get(0));
            // The file holds one JSON object, trimmed before parsing. summary is the top
            // throwable's toString(), and the stack names each cause with a "cause by:" prefix.
            String text = new String(Files.readAllBytes(handler.getCrashFile().toPath()), "UTF-8");
            JSONObject report = new JSONObject(text.trim());
            assertEquals("java.lang.RuntimeException: boom", report.getString("summary"));
            assertTrue(report.getString("stack").contains("cause by:java.lang.IllegalStateException: root"));
            // time is stored as a string of digits, so it is parsed before the comparison.
            assertTrue(Long.parseLong(report.getString("time")) > 0);
        } finally {
            SdkBootstrap.release();
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    @Test
    public void diskSpaceIsReportedWithoutExternalStorage() {
        // With external storage unmounted, the innernal figure is still filled and positive.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        AppGlobal.init(Robolectric.buildActivity(Activity.class).setup().get());
        // The static diskSpaceInfo is set to null so that a value left by an earlier test cannot
        // answer this one.
        AppGlobal.diskSpaceInfo = null;
        assertTrue(AppGlobal.getDiskSpaceInfo().optLong("innernal") > 0);
    }
}
