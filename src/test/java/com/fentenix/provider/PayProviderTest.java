/*
 * Exercises the accounts table of the SDK's ContentProvider through the application's
 * ContentResolver. It covers inserting rows, querying by row Uri, updating and deleting. It also
 * checks that the provider refuses rows lacking appid or accesstoken and refuses a Uri it does not
 * match. Robolectric gives each test a fresh application, so row counts start at zero.
 */
package com.fentenix.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.fentenix.core.AppGlobal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PayProviderTest {
    private static final Uri ACCOUNTS = ProviderContract.AccountColumns.contentUri;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // The provider's refusals go to the file log, whose folder comes from the started SDK.
        AppGlobal.init(Robolectric.buildActivity(Activity.class).setup().get());
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Builds a row with a fixed username. A null appId leaves the appid column out entirely rather
     * than storing null.
     */
    private static ContentValues account(String appId, String token) {
        ContentValues values = new ContentValues();
        if (appId != null) {
            values.put("appid", appId);
        }
        values.put("accesstoken", token);
        values.put("username", "玩家一");
        return values;
    }

    /**
     * Counts the rows matching the selection and closes the cursor in every case. It would throw
     * on a null cursor, so it is used only with Uris the provider accepts.
     */
    private int count(Uri uri, String selection, String... args) {
        Cursor c = resolver.query(uri, null, selection, args, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    @Test
    public void insertQueryUpdateDeleteAccountRows() {
        // insert returns the new row's Uri, which is used afterwards to address only that row.
        Uri row = resolver.insert(ACCOUNTS, account("3001", "tk1"));
        assertNotNull(row);
        // A second row with another appid shows that operations through the row Uri touch only the
        // first row.
        resolver.insert(ACCOUNTS, account("3002", "tk9"));

        Cursor c = resolver.query(row, new String[] {"username", "accesstoken", "modified"}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("玩家一", c.getString(0));
        assertEquals("tk1", c.getString(1));
        // The test never supplies modified, yet the row reads back a positive value for it.
        assertTrue(c.getLong(2) > 0);
        c.close();

        ContentValues update = new ContentValues();
        update.put("accesstoken", "tk2");
        // Updating through the row Uri changes one row. Matching appid 3001 together with the new
        // token confirms which row changed.
        assertEquals(1, resolver.update(row, update, null, null));
        assertEquals(1, count(ACCOUNTS, "appid=? AND accesstoken=?", "3001", "tk2"));

        assertEquals(1, resolver.delete(row, null, null));
        // After the delete, the row Uri matches nothing while the other row remains.
        assertEquals(0, count(row, null));
        assertEquals(1, count(ACCOUNTS, null));
    }

    @Test
    public void refusesRowsWithoutAppIdOrTokenAndUnknownUris() {
        // A missing appid and a missing accesstoken both make insert return null and store
        // nothing.
        assertNull(resolver.insert(ACCOUNTS, account(null, "tk1")));
        ContentValues noToken = account("3001", "tk1");
        noToken.remove("accesstoken");
        assertNull(resolver.insert(ACCOUNTS, noToken));
        assertEquals(0, count(ACCOUNTS, null));

        // For a path the provider does not know, insert and query return null and update and
        // delete return 0, without throwing.
        Uri unknown = Uri.parse("content://com.iapppapy.provider/orders");
        assertNull(resolver.insert(unknown, account("3001", "tk1")));
        assertNull(resolver.query(unknown, null, null, null, null));
        assertEquals(0, resolver.update(unknown, account("3001", "tk2"), null, null));
        assertEquals(0, resolver.delete(unknown, null, null));
    }
}
