/*
 * Checks that SavedAccount keeps logins in the app's storage. Saving a name that is already stored
 * replaces its entry, the most recent save comes first, an empty list reads back as null, and
 * punctuation in names and hints survives the trip.
 */
package com.selrovan.usersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SavedAccountTest {

    private static SavedAccount account(String name, String hint, long time) {
        SavedAccount a = new SavedAccount();
        a.accountName = name;
        a.accountHint = hint;
        a.lastLoginTime = time;
        return a;
    }

    @Test
    public void savingAKnownNameUpdatesItAndTheNewestComesFirst() {
        Context context = RuntimeEnvironment.getApplication();
        // A fresh app has nothing stored, and loadAccounts reports this as null, not as an empty
        // list.
        assertNull(SavedAccount.loadAccounts(context));

        SavedAccount.saveAccount(context, account("alice", "pw1", 100));
        SavedAccount.saveAccount(context, account("bob", "pw2", 200));
        // The third save reuses alice, so the count stays at 2, and alice (hint pw3, time 300) now
        // comes before bob (time 200).
        SavedAccount.saveAccount(context, account("alice", "pw3", 300));

        List<SavedAccount> accounts = SavedAccount.loadAccounts(context);
        assertEquals(2, accounts.size());
        assertEquals("alice", accounts.get(0).accountName);
        assertEquals("pw3", accounts.get(0).accountHint);
        assertEquals("bob", accounts.get(1).accountName);

        SavedAccount.saveAccountList(context, new ArrayList<SavedAccount>());
        assertNull(SavedAccount.loadAccounts(context));
    }

    @Test
    public void namesAndHintsWithHyphensComeBack() {
        Context context = RuntimeEnvironment.getApplication();
        // Hyphens, a semicolon and a percent escape check that the stored format neither splits
        // nor decodes these values.
        SavedAccount.saveAccount(context, account("jean-paul@example.com", "pass-word;1%2D", 100));
        SavedAccount loaded = SavedAccount.loadAccounts(context).get(0);
        assertEquals("jean-paul@example.com", loaded.accountName);
        assertEquals("pass-word;1%2D", loaded.accountHint);
    }
}
