/*
 * Checks that Preferences stores accounts so that a fresh instance over the same application reads
 * them back with their ids, brand and e-mail intact. Accounts flagged as being deleted stay in
 * getAccounts but are left out of getAvailableAccounts. An unanswered consent falls back to the
 * default the caller passes.
 */
package com.meltarix.portal.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Test
    public void keepsTheAccountsInCreationOrderWithIncreasingIdsForTheNextReader() {
        // The writer and the reader are separate instances, so the reader can only see what the
        // writer stored.
        Preferences writer = new Preferences(RuntimeEnvironment.getApplication());
        Account first = writer.newAccount("first@example.com", 1);
        Account second = writer.newAccount("second@example.com", 6);

        Preferences reader = new Preferences(RuntimeEnvironment.getApplication());

        assertArrayEquals(new String[]{first.getUuid(), second.getUuid()}, uuids(reader.getAccounts()));
        Account read = reader.getAccount(second.getUuid());
        assertEquals("second@example.com", read.getEmail());
        assertEquals(6, read.getBrand());
        // Ids follow creation order starting at 1: the first account gets 1 and the second gets 2.
        assertEquals(1, reader.getAccount(first.getUuid()).getId());
        assertEquals(2, read.getId());
        // An unknown uuid or a null uuid gives null rather than an exception.
        assertNull(reader.getAccount("unknown"));
        assertNull(reader.getAccount(null));
    }

    @Test
    public void leavesAccountsBeingDeletedOutOfTheAvailableOnes() {
        Preferences preferences = new Preferences(RuntimeEnvironment.getApplication());
        Account kept = preferences.newAccount("kept@example.com", 1);
        preferences.newAccount("deleted@example.com", 1).setInDeleteProcess(true);

        // Both accounts are still listed while one of them is flagged.
        assertEquals(2, preferences.getAccounts().length);
        assertArrayEquals(new String[]{kept.getUuid()}, uuids(preferences.getAvailableAccounts().toArray(new Account[0])));
    }

    @Test
    public void countsAnAccountThatNeverAnsweredTheTgpConsentAsTheCallerSays() {
        Account account = new Preferences(RuntimeEnvironment.getApplication()).newAccount("a@example.com", 1);

        // A new account has no stored answer, so the value passed in, 1 or 0, comes straight back.
        assertEquals(1, account.getTgpOptOutValue(1));
        assertEquals(0, account.getTgpOptOutValue(0));
    }

    /**
     * Collects the uuids in array order, so assertArrayEquals also checks the order.
     */
    private static String[] uuids(Account[] accounts) {
        List<String> uuids = new ArrayList<>();
        for (Account account : accounts) {
            uuids.add(account.getUuid());
        }
        return uuids.toArray(new String[0]);
    }
}
