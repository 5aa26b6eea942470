/*
 * Checks that cancelling a pay-result query through CancelQueryListener sets the query's stopped
 * flag without failing, when the QueryResultListener was built with a null argument where a
 * callback could go.
 */
package com.fentenix.interfaces.task;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QueryPayResultTest {

    @Test
    public void cancelOfAQueryWithoutCallbackOnlyStopsIt() {
        QueryPayResult query = new QueryPayResult(Robolectric.buildActivity(Activity.class).setup().get());
        QueryResultListener listener = new QueryResultListener(query, "正在查询支付结果...", null, 401, false);
        new CancelQueryListener(listener).onClick(null, 0);
        assertTrue(query.stopped);
    }
}
