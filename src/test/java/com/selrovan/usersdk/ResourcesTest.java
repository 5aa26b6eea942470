package com.selrovan.usersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void appResourceIsFoundByName() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("com.sdkdemo.yyh", context.getPackageName());
        int id = context.getResources().getIdentifier("app_name", "string", context.getPackageName());
        assertTrue(id != 0);
        assertEquals("SDK 演示", context.getString(id));
    }
}
