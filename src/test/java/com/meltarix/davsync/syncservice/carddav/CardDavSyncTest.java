/*
 * Exercises contact sync against a Radicale server started for each test with one user and token,
 * with a Robolectric-built contacts provider as the device side. setUp creates the address book,
 * registers the account, and stores the server URL and the token the adapter reads. One test calls
 * CardDavSource.prepare directly to check discovery and its stored state. The other drives full
 * runs through SyncAdapter and checks cards on the server and raw contacts, data rows and groups
 * in the provider. The helper queries turn provider rows into ids, lists or counts, and fail the
 * test when an expected row is missing.
 */
package com.meltarix.davsync.syncservice.carddav;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import com.meltarix.davsync.RadicaleServer;
import com.meltarix.davsync.syncservice.SyncAdapter;
import com.meltarix.davsync.syncservice.setup.AccountAuthorityConfig;

import org.dmfs.android.syncstate.ContactsSyncState;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.providers.ContactsProviderStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


@RunWith(RobolectricTestRunner.class)
public class CardDavSyncTest
{
    /**
     * One account for every test, while the server and the provider are built new in each setUp.
     */
    private final Account account = new Account("alice@example.com", "de.web.mobile.android.mail.account");
    private RadicaleServer radicale;
    private Context context;
    private ContentProviderClient provider;


    @Before
    public void setUp() throws Exception
    {
        // The server is built for one user with a token. The same token is stored on the account
        // below, and that is what lets the adapter in.
        radicale = new RadicaleServer("alice", "token-1");
        // The address book exists before any sync, so discovery has one collection to find.
        radicale.createAddressbook("contacts");
        context = RuntimeEnvironment.getApplication();
        Robolectric.buildContentProvider(ContactsProviderStandIn.class).create(ContactsContract.AUTHORITY);
        provider = context.getContentResolver().acquireContentProviderClient(ContactsContract.AUTHORITY);
        AccountManager accountManager = AccountManager.get(context);
        accountManager.addAccountExplicitly(account, null, null);
        // The server URL is stored as user data under the contacts authority plus .uri, and the
        // token under the authority as its token type.
        accountManager.setUserData(account, ContactsContract.AUTHORITY + ".uri", radicale.uri().toString());
        accountManager.setAuthToken(account, ContactsContract.AUTHORITY, "token-1");
    }


    @After
    public void tearDown() throws Exception
    {
        provider.close();
        radicale.close();
    }


    @Test
    public void discoveryFindsTheAddressbookAndMakesTheAccountSyncable() throws Exception
    {
        ContactsSyncState state = state();
        // prepare returns true once discovery has found the address book.
        assertTrue(new CardDavSource(context, config(), account).prepare(context, state, new Bundle(), new SyncResult()));

        // Discovery also marks the account syncable for contacts and makes its ungrouped contacts
        // visible in the account's settings row.
        assertEquals(1, ContentResolver.getIsSyncable(account, ContactsContract.AUTHORITY));
        try (Cursor settings = provider.query(ContactsContract.Settings.CONTENT_URI, new String[] { ContactsContract.Settings.UNGROUPED_VISIBLE },
                ContactsContract.Settings.ACCOUNT_NAME + " = ?", new String[] { account.name }, null))
        {
            assertTrue(settings.moveToFirst());
            assertEquals(1, settings.getInt(0));
        }
        // the stored state holds the discovered address book: a second source reads it without asking the server
        radicale.send("DELETE", "/alice/contacts/", null, null);
        radicale.createAddressbook("contacts");
        // state() loads from SyncAdapter.XML_CONTEXT, so this reads what the first prepare stored.
        ContactsSyncState reloaded = state();
        assertTrue(new CardDavSource(context, config(), account).prepare(context, reloaded, new Bundle(), new SyncResult()));
    }


    @Test
    public void contactsGoBothWays() throws Exception
    {
        // One card with a name, a phone number and a category. Its file name becomes the raw
        // contact's SOURCE_ID.
        radicale.send("PUT", "/alice/contacts/ann.vcf", "text/vcard",
                "BEGIN:VCARD\r\nVERSION:3.0\r\nUID:ann\r\nFN:Ann Lee\r\nN:Lee;Ann;;;\r\nTEL:+49 1111\r\nCATEGORIES:Friends\r\nEND:VCARD\r\n");

        assertTrue(sync(new Bundle()));

        long ann = rawContact("ann.vcf");
        // Data rows come back in _ID order: the display name, the phone number, then the group
        // membership row, whose DATA1 is the group's _id as a string.
        assertEquals(List.of("Ann Lee", "+49 1111", String.valueOf(group("Friends"))), data(ann));
        // The category becomes a group whose SOURCE_ID and title are both the category name, and
        // which is visible.
        try (Cursor group = provider.query(Groups.CONTENT_URI, new String[] { Groups.TITLE, Groups.GROUP_VISIBLE }, Groups.SOURCE_ID + " = ?",
                new String[] { "Friends" }, null))
        {
            assertTrue(group.moveToFirst());
            assertEquals("Friends", group.getString(0));
            assertEquals(1, group.getInt(1));
        }

        // made on the device: a new contact, a phone number added to Ann
        ContentValues bob = new ContentValues();
        bob.put(RawContacts.ACCOUNT_NAME, account.name);
        bob.put(RawContacts.ACCOUNT_TYPE, account.type);
        // Inserted through the plain URI, so bob is a new local contact that the sync must create
        // on the server.
        long bobId = ContentUris.parseId(provider.insert(RawContacts.CONTENT_URI, bob));
        // insertData puts each value into DATA1, which holds the display name, email address or
        // phone number for these kinds.
        insertData(bobId, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "Bob Stone");
        insertData(bobId, CommonDataKinds.Email.CONTENT_ITEM_TYPE, "bob@example.com");
        insertData(ann, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "+49 2222");

        assertTrue(sync(new Bundle()));

        String bobName = sourceId(bobId);
        // The adapter picks the new card's file name itself. The name ends in .vcf and becomes
        // bob's SOURCE_ID.
        assertTrue(bobName.endsWith(".vcf"));
        String bobCard = radicale.send("GET", "/alice/contacts/" + bobName, null, null).body();
        assertTrue(bobCard, bobCard.contains("FN:Bob Stone") && bobCard.contains("bob@example.com"));
        String annCard = radicale.send("GET", "/alice/contacts/ann.vcf", null, null).body();
        // Ann's card keeps the server fields and gains the phone number added on the device.
        assertTrue(annCard, annCard.contains("+49 1111") && annCard.contains("+49 2222") && annCard.contains("Friends"));
        assertEquals(0, dirtyCount());

        // deleted on the server, and on the device
        radicale.send("DELETE", "/alice/contacts/" + bobName, null, null);
        // Ann is deleted through the plain URI, so the deletion is a local change the sync must
        // carry to the server.
        provider.delete(ContentUris.withAppendedId(RawContacts.CONTENT_URI, ann), null, null);

        assertTrue(sync(new Bundle()));

        // The server deletion removes bob locally, and the local deletion removes ann.vcf on the
        // server, leaving no raw contact rows.
        assertEquals(0, count(RawContacts.CONTENT_URI));
        assertEquals(404, radicale.send("GET", "/alice/contacts/ann.vcf", null, null).statusCode());

        // a server change after a quiet sync arrives with the stored sync token
        assertTrue(sync(new Bundle()));
        // cid is the only change since the last run, so it must arrive on its own.
        radicale.send("PUT", "/alice/contacts/cid.vcf", "text/vcard", "BEGIN:VCARD\r\nVERSION:3.0\r\nUID:cid\r\nFN:Cid\r\nEND:VCARD\r\n");
        assertTrue(sync(new Bundle()));
        // A card with only FN yields a single data row, the name.
        assertEquals(List.of("Cid"), data(rawContact("cid.vcf")));
    }


    /**
     * One sync run through the sync adapter; false when it failed.
     */
    private boolean sync(Bundle extras) throws Exception
    {
        SyncResult result = new SyncResult();
        // A new adapter handles each run, given the contacts authority and this test's provider
        // client.
        new SyncAdapter(context).onPerformSync(account, extras, ContactsContract.AUTHORITY, provider, result);
        return !result.hasError();
    }


    /**
     * Builds the account's contacts sync state and loads whatever earlier runs stored under
     * SyncAdapter.XML_CONTEXT.
     */
    private ContactsSyncState state() throws Exception
    {
        ContactsSyncState state = new ContactsSyncState(context.getContentResolver(), account);
        state.load(SyncAdapter.XML_CONTEXT);
        return state;
    }


    /**
     * Settings for the contacts authority, built from the account manager, the account and the
     * authority whose user data and token setUp stored.
     */
    private AccountAuthorityConfig config()
    {
        return new AccountAuthorityConfig(AccountManager.get(context), account, ContactsContract.AUTHORITY);
    }


    /**
     * Adds one data row of the given kind with its value in DATA1, through the plain URI as an app
     * would.
     */
    private void insertData(long rawContactId, String mimeType, String value) throws Exception
    {
        ContentValues data = new ContentValues();
        data.put(Data.RAW_CONTACT_ID, rawContactId);
        data.put(Data.MIMETYPE, mimeType);
        data.put(Data.DATA1, value);
        provider.insert(Data.CONTENT_URI, data);
    }


    /**
     * Finds a raw contact by SOURCE_ID, which is the card's file name, and fails the test with
     * that name if none exists.
     */
    private long rawContact(String sourceId) throws Exception
    {
        try (Cursor cursor = provider.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID }, RawContacts.SOURCE_ID + " = ?",
                new String[] { sourceId }, null))
        {
            assertTrue("no raw contact " + sourceId, cursor.moveToFirst());
            return cursor.getLong(0);
        }
    }


    /**
     * Reads a raw contact's SOURCE_ID. The row must exist, or the assertion fails.
     */
    private String sourceId(long rawContactId) throws Exception
    {
        try (Cursor cursor = provider.query(ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId), new String[] { RawContacts.SOURCE_ID },
                null, null, null))
        {
            assertTrue(cursor.moveToFirst());
            return cursor.getString(0);
        }
    }


    /**
     * Finds a group's _id by SOURCE_ID. The group must exist, or the assertion fails.
     */
    private long group(String sourceId) throws Exception
    {
        try (Cursor cursor = provider.query(Groups.CONTENT_URI, new String[] { Groups._ID }, Groups.SOURCE_ID + " = ?", new String[] { sourceId }, null))
        {
            assertTrue(cursor.moveToFirst());
            return cursor.getLong(0);
        }
    }


    /**
     * Returns DATA1 of each data row of the raw contact in _ID order, so lists compare in
     * insertion order.
     */
    private List<String> data(long rawContactId) throws Exception
    {
        List<String> values = new ArrayList<>();
        try (Cursor cursor = provider.query(Data.CONTENT_URI, new String[] { Data.DATA1 }, Data.RAW_CONTACT_ID + " = ?",
                new String[] { String.valueOf(rawContactId) }, Data._ID))
        {
            while (cursor.moveToNext())
            {
                values.add(cursor.getString(0));
            }
        }
        return values;
    }


    /**
     * Counts raw contacts still flagged DIRTY = 1, which is 0 once every local change has been
     * uploaded.
     */
    private int dirtyCount() throws Exception
    {
        try (Cursor cursor = provider.query(RawContacts.CONTENT_URI, null, RawContacts.DIRTY + " = 1", null, null))
        {
            return cursor.getCount();
        }
    }


    /**
     * Counts all rows at the URI, with no selection.
     */
    private int count(Uri uri) throws Exception
    {
        try (Cursor cursor = provider.query(uri, null, null, null, null))
        {
            return cursor.getCount();
        }
    }
}
