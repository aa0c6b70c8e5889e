/*
 * Drives LegacySyncAdapter.onPerformSync for one account against a local HTTP server from
 * StandInServers and a ContactsProviderStandIn registered under the contacts authority. setUp
 * links the account to the server through the user data key authority plus ".uri" and a token of
 * type legacy_coms. Each sync() builds a new adapter and a new SyncResult. The first test syncs
 * three times: a full download that removes what the server lacks, an unchanged round that reads
 * nothing, and a round after one rename and one server-side delete. The second test shows that an
 * empty token counts as one auth exception and stores nothing.
 */
package com.meltarix.davsync.syncservice;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;

import org.robolectric.RuntimeEnvironment;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import stubs.providers.ContactsProviderStandIn;
import stubs.servers.StandInServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


@RunWith(RobolectricTestRunner.class)
public class LegacySyncAdapterTest
{
    private final Account account = new Account("alice", "de.web.mobile.android.mail.legacy");
    private StandInServers servers;
    private Context context;
    private ContentProviderClient provider;


    @Before
    public void setUp() throws Exception
    {
        servers = StandInServers.start(0);
        context = RuntimeEnvironment.getApplication();
        // Registered under the contacts authority, so the resolver used by insertRawContact and
        // the client handed to the adapter reach the same provider.
        Robolectric.buildContentProvider(ContactsProviderStandIn.class).create(ContactsContract.AUTHORITY);
        provider = context.getContentResolver().acquireContentProviderClient(ContactsContract.AUTHORITY);
        AccountManager accountManager = AccountManager.get(context);
        accountManager.addAccountExplicitly(account, null, null);
        accountManager.setUserData(account, ContactsContract.AUTHORITY + ".uri", servers.baseUrl() + "coms/alice/");
        accountManager.setAuthToken(account, "legacy_coms", "token-1");
    }


    @After
    public void tearDown()
    {
        provider.close();
        servers.stop();
    }


    @Test
    public void downloadsPagesStoresTheTokenAndDeletesWhatTheServerLacks() throws Exception
    {
        for (int i = 0; i < 501; i++)
        {
            ObjectNode contact = new ObjectMapper().createObjectNode().put("displayName", "Person " + i).put("unknownField", 1);
            contact.putArray("emails").add("p" + i + "@example.com");
            servers.coms.store("alice", "c" + i, contact);
        }
        // Two local rows with no server contact: one with a path the server lacks and one without
        // any source id.
        insertRawContact("/coms/alice/contacts/gone");
        insertRawContact(null);

        SyncResult first = sync();

        assertEquals(501, first.stats.numEntries);
        Set<String> sourceIds = sourceIds();
        assertEquals(501, sourceIds.size());
        assertTrue(sourceIds.contains("/coms/alice/contacts/c500"));
        // The last contact's email is stored exactly once as a data row.
        try (Cursor data = provider.query(ContactsContract.Data.CONTENT_URI, new String[] { ContactsContract.Data.DATA1 },
                ContactsContract.Data.DATA1 + " = ?", new String[] { "p500@example.com" }, null))
        {
            assertEquals(1, data.getCount());
        }

        // unchanged: the server answers 304 and nothing is read
        assertEquals(0, sync().stats.numEntries);

        servers.coms.store("alice", "c0", new ObjectMapper().createObjectNode().put("displayName", "Renamed"));
        java.net.http.HttpClient.newHttpClient().send(java.net.http.HttpRequest.newBuilder(
                        java.net.URI.create(servers.baseUrl() + "coms/alice/contacts/c1")).header("Authorization", "Bearer t").DELETE().build(),
                java.net.http.HttpResponse.BodyHandlers.discarding());

        // After one rename and one delete the list is read whole again: 501 minus c1 leaves 500
        // entries.
        assertEquals(500, sync().stats.numEntries);
        sourceIds = sourceIds();
        assertEquals(500, sourceIds.size());
        // c1's raw contact is removed locally as well.
        assertTrue(!sourceIds.contains("/coms/alice/contacts/c1"));
    }


    @Test
    public void aRefusedTokenCountsAsAuthError() throws Exception
    {
        AccountManager.get(context).setAuthToken(account, "legacy_coms", "");
        servers.coms.store("alice", "c0", new ObjectMapper().createObjectNode().put("displayName", "Ann"));

        SyncResult result = sync();

        // An empty token gives one auth exception and no raw contact, although the server holds
        // one contact.
        assertEquals(1, result.stats.numAuthExceptions);
        assertEquals(0, sourceIds().size());
    }


    /**
     * A new adapter is created for each call, so the 304 on the second sync rests on state that
     * outlives the adapter instance.
     */
    private SyncResult sync()
    {
        SyncResult result = new SyncResult();
        new LegacySyncAdapter(context).onPerformSync(account, new Bundle(), ContactsContract.AUTHORITY, provider, result);
        return result;
    }


    private void insertRawContact(String sourceId)
    {
        ContentValues values = new ContentValues();
        values.put(RawContacts.ACCOUNT_NAME, account.name);
        values.put(RawContacts.ACCOUNT_TYPE, account.type);
        values.put(RawContacts.SOURCE_ID, sourceId);
        context.getContentResolver().insert(RawContacts.CONTENT_URI, values);
    }


    /**
     * Collects the source ids of all raw contacts in the provider, without filtering by account; a
     * row without a source id adds null.
     */
    private Set<String> sourceIds() throws Exception
    {
        Set<String> ids = new HashSet<>();
        try (Cursor cursor = provider.query(RawContacts.CONTENT_URI, new String[] { RawContacts.SOURCE_ID }, null, null, null))
        {
            while (cursor.moveToNext())
            {
                ids.add(cursor.getString(0));
            }
        }
        return ids;
    }
}
