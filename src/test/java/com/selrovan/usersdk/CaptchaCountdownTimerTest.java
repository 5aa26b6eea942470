/*
 * Drives a 3-second CaptchaCountdownTimer on a plain TextView using Robolectric's main-looper
 * clock, without real waiting. It checks the label format, that the button is disabled, a restart
 * in mid-count, and that the end listener runs once.
 */
package com.selrovan.usersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CaptchaCountdownTimerTest {

    @Test
    public void countsDownWithTheButtonDisabledThenRestoresIt() {
        TextView button = new TextView(RuntimeEnvironment.getApplication());
        // A one-element array lets the anonymous listener change the count, because locals
        // captured by it must be effectively final.
        final int[] ended = new int[1];
        // The format "%1$d秒" applied to 3 gives "3秒", which start() is expected to show at once.
        CaptchaCountdownTimer timer = new CaptchaCountdownTimer(3, button, "获取验证码", "%1$d秒");
        timer.setStateListener(new CaptchaCountdownTimer.StateListener() {
            @Override
            public void onCountdownRunning(int seconds) {
            }

            @Override
            public void onCountdownEnd() {
                ended[0]++;
            }
        });
        timer.start();
        assertEquals("3秒", button.getText().toString());
        assertFalse(button.isEnabled());

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("2秒", button.getText().toString());

        // Restarting one second in sets the label back to 3; an end count of 1 after three more
        // seconds shows that the first run did not also end.
        timer.start();
        assertEquals("3秒", button.getText().toString());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("获取验证码", button.getText().toString());
        assertTrue(button.isEnabled());
        assertEquals(1, ended[0]);
    }
}
