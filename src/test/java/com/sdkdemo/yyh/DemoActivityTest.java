/*
 * Starts the demo and checks that its init succeeded and is shown on screen, that the test-server
 * switch is on, and that a second init with null arguments returns false.
 */
package com.sdkdemo.yyh;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telmevia.sdk.YYHSDKAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DemoActivityTest {

    @Test
    public void demoStartsAndInitsTheSdk() throws Exception {
        DemoActivity demo = DemoRun.startDemo();
        assertTrue(demo.initResult);
        assertTrue(demo.screenText().contains("init: true"));
        assertTrue(YYHSDKAPI.connectTestServer);
        assertFalse(YYHSDKAPI.init(demo, null, null));
    }
}
