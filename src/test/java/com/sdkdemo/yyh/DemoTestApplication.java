package com.sdkdemo.yyh;

import android.app.Application;

/**
 * The application of every Robolectric test (robolectric.properties). On a device each app process
 * starts with the runtime's handler for uncaught exceptions; the test JVM has none. This puts one in
 * its place, so the SDK's CrashHandler, once FenteNix.init installs it, hands a crash on to it
 * instead of ending the test JVM with System.exit.
 */
public class DemoTestApplication extends Application {

    /**
     * Only prints the crash, in the shape of the device's fatal-exception log; it never exits.
     */
    private static final Thread.UncaughtExceptionHandler RUNTIME = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            System.err.println("FATAL EXCEPTION: " + thread.getName());
            e.printStackTrace();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Set only when no default handler exists, so one already installed is kept.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler(RUNTIME);
        }
    }
}
