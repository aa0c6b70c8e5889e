/*
 * Checks the local step a calendar sync runs before any server traffic: prepare on a
 * CalendarContractSource built over a provider client and an account. The test fills a
 * Robolectric-built calendar provider with a calendar, an unsynced master, a synced master and a
 * new override of that master, runs prepare once, and reads single columns back. Rows meant as
 * already synced are written through the sync-adapter URI, and local changes through the plain
 * URI.
 */
package com.meltarix.davsync.syncservice.caldav;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;

import org.dmfs.android.syncstate.CalendarSyncState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.providers.CalendarProviderStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;


/**
 * Local preparation of the device calendar before a sync.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarContractSourceTest
{
    @Test
    public void masterEventsGetAUidAndNewOverridesTheSyncMarkOfTheirSyncedMaster() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.buildContentProvider(CalendarProviderStandIn.class).create(CalendarContract.AUTHORITY);
        Account account = new Account("alice@example.com", "de.web.mobile.android.mail.account");
        try (ContentProviderClient provider = context.getContentResolver().acquireContentProviderClient(CalendarContract.AUTHORITY))
        {
            ContentValues calendar = new ContentValues();
            // The calendar's _SYNC_ID is its collection path, and the master's SYNC_DATA2 resource
            // path lies under it.
            calendar.put(CalendarContract.Calendars._SYNC_ID, "/dav/alice/work/");
            calendar.put(CalendarContract.Calendars.ACCOUNT_NAME, account.name);
            calendar.put(CalendarContract.Calendars.ACCOUNT_TYPE, account.type);
            long calendarId = ContentUris.parseId(provider.insert(asSyncAdapter(CalendarContract.Calendars.CONTENT_URI, account), calendar));
            // A master with no UID, as an app would create it. prepare must give it one, though
            // the value is not fixed.
            long unsynced = insert(provider, CalendarContract.Events.CONTENT_URI, calendarId, null);
            // The synced master carries a UID, a _SYNC_ID, the server resource path in SYNC_DATA2
            // and its quoted ETag in SYNC_DATA1. Writing these columns goes through the
            // sync-adapter URI.
            ContentValues syncMark = new ContentValues();
            syncMark.put(CalendarContract.Events.UID_2445, "series");
            syncMark.put(CalendarContract.Events._SYNC_ID, "series@master");
            syncMark.put(CalendarContract.Events.SYNC_DATA2, "/dav/alice/work/series.ics");
            syncMark.put(CalendarContract.Events.SYNC_DATA1, "\"etag-1\"");
            long master = insert(provider, asSyncAdapter(CalendarContract.Events.CONTENT_URI, account), calendarId, syncMark);
            ContentValues original = new ContentValues();
            original.put(CalendarContract.Events.ORIGINAL_ID, master);
            // A new override points at the master through ORIGINAL_ID only, with no UID or sync
            // columns of its own.
            long override = insert(provider, CalendarContract.Events.CONTENT_URI, calendarId, original);

            // The sync state is created fresh and not loaded. The return value of prepare is not
            // checked, only its effect on the rows.
            new CalendarContractSource(provider, account).prepare(context, new CalendarSyncState(context.getContentResolver(), account),
                    new Bundle(), new SyncResult());

            assertNotNull(column(provider, unsynced, CalendarContract.Events.UID_2445));
            // The override takes the master's UID, resource path and ETag, copied across from the
            // master row.
            assertEquals("series", column(provider, override, CalendarContract.Events.UID_2445));
            assertEquals("/dav/alice/work/series.ics", column(provider, override, CalendarContract.Events.SYNC_DATA2));
            assertEquals("\"etag-1\"", column(provider, override, CalendarContract.Events.SYNC_DATA1));
        }
    }


    /**
     * Marks the URI as written by a sync adapter. CalendarContract requires the account name and
     * type alongside CALLER_IS_SYNCADAPTER.
     */
    private static Uri asSyncAdapter(Uri uri, Account account)
    {
        return uri.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, account.name)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, account.type).build();
    }


    /**
     * Copies the given values, which may be null, so the caller's ContentValues stays unchanged.
     * It then adds the calendar id and a fixed one-hour span in UTC, with DTEND 3600000 ms after
     * DTSTART.
     */
    private static long insert(ContentProviderClient provider, Uri uri, long calendarId, ContentValues values) throws Exception
    {
        ContentValues event = values == null ? new ContentValues() : new ContentValues(values);
        event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        event.put(CalendarContract.Events.DTSTART, 1894006800000L);
        event.put(CalendarContract.Events.DTEND, 1894010400000L);
        event.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
        return ContentUris.parseId(provider.insert(uri, event));
    }


    /**
     * Reads one column of one event by _id. The row must exist, because the cursor is read after
     * moveToFirst without checking its result.
     */
    private static String column(ContentProviderClient provider, long event, String column) throws Exception
    {
        try (Cursor cursor = provider.query(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, event), new String[] { column },
                null, null, null))
        {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }
}
