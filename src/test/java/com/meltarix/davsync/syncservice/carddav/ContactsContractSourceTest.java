/*
 * Exercises ContactsContractSource against a contacts provider registered in Robolectric, reading
 * and writing rows through one ContentProviderClient with sync-adapter URIs for a single account.
 * Each test seeds raw contacts, groups and data rows with the private helpers, runs prepare or
 * commit, then checks the rows and the SyncResult through count and value. prepare also reads the
 * ContactsSyncState loaded in setUp. The many-deletes test follows the notification into
 * TooManyDeletesActivity and then runs a second prepare with the extras that the activity
 * requested.
 */
package com.meltarix.davsync.syncservice.carddav;

import android.accounts.Account;
import android.app.NotificationManager;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltarix.davsync.syncframework.contracts.contacts.GroupMembership;
import com.meltarix.davsync.syncframework.defaults.StringId;
import com.meltarix.davsync.syncservice.SyncAdapter;
import com.meltarix.davsync.syncservice.utils.TooManyDeletesActivity;

import org.dmfs.android.syncstate.ContactsSyncState;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;

import stubs.providers.ContactsProviderStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


@RunWith(RobolectricTestRunner.class)
public class ContactsContractSourceTest
{
    /**
     * Every helper URI carries this account's name and type, so all seeded rows belong to it.
     */
    private final Account account = new Account("alice@example.com", "de.web.mobile.android.mail.account");
    private Context context;
    private ContentProviderClient provider;
    private ContactsSyncState state;


    @Before
    public void setUp() throws Exception
    {
        context = RuntimeEnvironment.getApplication();
        // The provider must be registered under ContactsContract.AUTHORITY before the client below
        // is acquired, or the resolver has nothing to hand out.
        Robolectric.buildContentProvider(ContactsProviderStandIn.class).create(ContactsContract.AUTHORITY);
        provider = context.getContentResolver().acquireContentProviderClient(ContactsContract.AUTHORITY);
        // The state is loaded under the same XML context as SyncAdapter, so a value a test sets,
        // such as the sync token, is the one prepare sees.
        state = new ContactsSyncState(context.getContentResolver(), account);
        state.load(SyncAdapter.XML_CONTEXT);
    }


    @After
    public void tearDown()
    {
        // Releases the client acquired in setUp, once per test.
        provider.close();
    }


    @Test
    public void prepareCleansContactsAndGroups() throws Exception
    {
        // No source id and DELETED = 1: a local contact that never reached the server, and
        // rawContact also leaves its SYNC2 null.
        long transientContact = rawContact(null, 1, null);
        // A synced contact with an empty property state in SYNC3, which prepare is expected to
        // rebuild.
        long synced = rawContact("a.vcf", 0, "");
        insertData(synced, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "+49 1");
        // A group whose source id "Old" differs from its title "New"; the synced contact joins it
        // by putting the group's row id in DATA1.
        long renamed = group("Old", "New", 0);
        insertData(synced, CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(renamed));
        // A deleted group; the contact below refers to it only through the hash id of "Gone" in
        // SYNC3, with no membership row.
        long gone = group("Gone", "Gone", 1);
        long member = rawContact("b.vcf", 0, new StringId<>(GroupMembership.TYPE, "Gone").hashId().toString());
        // Clears DIRTY on every row, so a DIRTY of 1 after prepare can only come from prepare
        // itself.
        clean();

        assertTrue(new ContactsContractSource(provider, account).prepare(context, state, new Bundle(), new SyncResult()));

        assertEquals(0, count(RawContacts.CONTENT_URI, RawContacts._ID + " = " + transientContact));
        // rawContact copies the source id into SYNC2, so only transientContact had a null SYNC2,
        // and no such row may remain.
        assertEquals(0, count(RawContacts.CONTENT_URI, "sync2 is null or sync2 = ''"));
        // the synced contact's property state is rebuilt before the rename: the next sync replaces "Old" by "New" on the server
        String sync3 = value(RawContacts.CONTENT_URI, RawContacts.SYNC3, synced);
        assertTrue(sync3, sync3.contains(new StringId<>(GroupMembership.TYPE, "Old").hashId().toString()));
        // The rename is applied by copying the title into the source id, so "Old" becomes "New".
        assertEquals("New", value(Groups.CONTENT_URI, Groups.SOURCE_ID, renamed));
        // The group flagged as deleted is removed outright.
        assertEquals(0, count(Groups.CONTENT_URI, Groups._ID + " = " + gone));
        // members of the renamed and of the deleted group go to the server again
        assertEquals("1", value(RawContacts.CONTENT_URI, RawContacts.DIRTY, synced));
        assertEquals("1", value(RawContacts.CONTENT_URI, RawContacts.DIRTY, member));
    }


    @Test
    public void commitTitlesNewGroups() throws Exception
    {
        ContentValues values = new ContentValues();
        values.put(Groups.SOURCE_ID, "Family");
        long family = ContentUris.parseId(provider.insert(syncAdapter(Groups.CONTENT_URI), values));

        new ContactsContractSource(provider, account).commit();

        assertEquals("Family", value(Groups.CONTENT_URI, Groups.TITLE, family));
        assertEquals("1", value(Groups.CONTENT_URI, Groups.GROUP_VISIBLE, family));
    }


    @Test
    public void manyDeletesStopTheSyncAndAskTheUser() throws Exception
    {
        deleteTenSyncedContacts();
        SyncResult result = new SyncResult();

        assertFalse(new ContactsContractSource(provider, account).prepare(context, state, new Bundle(), result));

        // prepare returns false, reports all ten pending deletions and records one I/O exception
        // in the stats.
        assertEquals(10, result.stats.numDeletes);
        assertEquals(1, result.stats.numIoExceptions);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, Shadows.shadowOf(notifications).size());
        // The notification's PendingIntent is unwrapped to its saved intent so that the activity
        // can be started with it directly.
        Intent intent = Shadows.shadowOf(Shadows.shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();

        // the chooser: "delete them on the server" syncs again overriding the guard
        TooManyDeletesActivity activity = Robolectric.buildActivity(TooManyDeletesActivity.class, intent).setup().get();
        ViewGroup layout = (ViewGroup) activity.findViewById(android.R.id.content);
        // The content view holds one group: its first child is the text that names the count, and
        // its second child is the button clicked below.
        ViewGroup buttons = (ViewGroup) layout.getChildAt(0);
        assertTrue(((TextView) buttons.getChildAt(0)).getText().toString().contains("10 contacts"));
        buttons.getChildAt(1).performClick();
        // The click requested a sync for this account and authority, and the shadow resolver keeps
        // its extras.
        Bundle extras = ShadowContentResolver.getStatus(account, ContactsContract.AUTHORITY).syncExtras;
        assertTrue(extras.getBoolean(ContentResolver.SYNC_EXTRAS_OVERRIDE_TOO_MANY_DELETIONS));
        assertTrue(activity.isFinishing());
        assertEquals(0, Shadows.shadowOf(notifications).size());
        // After the click the group still holds four children: the text and three more views.
        assertEquals(4, buttons.getChildCount());

        // Given the requested extras, prepare passes the guard and leaves the ten rows flagged
        // DELETED instead of removing them.
        assertTrue(new ContactsContractSource(provider, account).prepare(context, state, extras, new SyncResult()));
        assertEquals(10, count(RawContacts.CONTENT_URI, RawContacts.DELETED + " = 1"));
    }


    @Test
    public void discardedDeletesAreDroppedAndTheContactsComeBack() throws Exception
    {
        deleteTenSyncedContacts();
        // The token is set first so that the test can see prepare clear it.
        state.set(CardDavSource.SYNC_TOKEN, "token-1");
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_DISCARD_LOCAL_DELETIONS, true);

        assertTrue(new ContactsContractSource(provider, account).prepare(context, state, extras, new SyncResult()));

        // With discard requested, prepare removes every raw contact of the account, the ten
        // flagged ones included.
        assertEquals(0, count(RawContacts.CONTENT_URI, null));
        // without a token the next sync lists the whole address book, so the contacts come back
        assertNull(state.get(CardDavSource.SYNC_TOKEN));
    }


    /**
     * Creates ten synced contacts, c0.vcf to c9.vcf, and deletes each through the sync-adapter
     * URI. Later counts of rows with DELETED = 1 show that the rows stay and are only flagged, and
     * ten of them are enough to make prepare return false.
     */
    private void deleteTenSyncedContacts() throws Exception
    {
        for (int i = 0; i < 10; i++)
        {
            provider.delete(ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContact("c" + i + ".vcf", 0, "x")), null, null);
        }
    }


    /**
     * Inserts a raw contact as the sync adapter and returns its row id. SYNC2 gets the same value
     * as the source id, so a null source id also leaves SYNC2 null.
     */
    private long rawContact(String sourceId, int deleted, String sync3) throws Exception
    {
        ContentValues values = new ContentValues();
        values.put(RawContacts.SOURCE_ID, sourceId);
        values.put(RawContacts.DELETED, deleted);
        values.put(RawContacts.SYNC2, sourceId);
        values.put(RawContacts.SYNC3, sync3);
        return ContentUris.parseId(provider.insert(syncAdapter(RawContacts.CONTENT_URI), values));
    }


    /**
     * Inserts a group row for the account and returns its id; the source id and the title may
     * differ to model a rename.
     */
    private long group(String sourceId, String title, int deleted) throws Exception
    {
        ContentValues values = new ContentValues();
        values.put(Groups.SOURCE_ID, sourceId);
        values.put(Groups.TITLE, title);
        values.put(Groups.DELETED, deleted);
        return ContentUris.parseId(provider.insert(syncAdapter(Groups.CONTENT_URI), values));
    }


    /**
     * Adds one data row of the given MIME type with its value in DATA1; for a group membership,
     * that value is the group's row id as text.
     */
    private void insertData(long rawContactId, String mimeType, String value) throws Exception
    {
        ContentValues data = new ContentValues();
        data.put(Data.RAW_CONTACT_ID, rawContactId);
        data.put(Data.MIMETYPE, mimeType);
        data.put(Data.DATA1, value);
        provider.insert(syncAdapter(Data.CONTENT_URI), data);
    }


    /**
     * Sets DIRTY to 0 on all of the account's raw contacts in one update with no selection.
     */
    private void clean() throws Exception
    {
        ContentValues values = new ContentValues();
        values.put(RawContacts.DIRTY, 0);
        provider.update(syncAdapter(RawContacts.CONTENT_URI), values, null, null);
    }


    /**
     * Marks the call as coming from the sync adapter and scopes it to the test account through
     * query parameters.
     */
    private android.net.Uri syncAdapter(android.net.Uri uri)
    {
        return uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(RawContacts.ACCOUNT_NAME, account.name)
                .appendQueryParameter(RawContacts.ACCOUNT_TYPE, account.type).build();
    }


    private int count(android.net.Uri uri, String selection) throws Exception
    {
        // The cursor is closed on return, and a null selection counts every row the URI exposes.
        try (Cursor cursor = provider.query(uri, null, selection, null, null))
        {
            return cursor.getCount();
        }
    }


    private String value(android.net.Uri uri, String column, long id) throws Exception
    {
        // Reads one column of the row addressed by id and fails the test if the row is missing, so
        // a null result means the column itself is null.
        try (Cursor cursor = provider.query(ContentUris.withAppendedId(uri, id), new String[] { column }, null, null, null))
        {
            assertTrue(cursor.moveToFirst());
            return cursor.getString(0);
        }
    }
}
