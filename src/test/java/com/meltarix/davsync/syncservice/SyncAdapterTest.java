/*
 * Runs the sync adapter end to end against a Radicale server reached through a token-checking HTTP
 * front, with a Robolectric-built calendar provider as the device side. Both servers start once
 * for the class. Each test gets a fresh user, token and account, so collections that earlier tests
 * left on the shared server stay out of its way. A test writes calendar data over HTTP with dav()
 * or into the provider, calls sync(), then checks the provider with rows() or the server with
 * dav(). setUp must run before dav(), since dav() sends the current test's token.
 */
package com.meltarix.davsync.syncservice;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderClient;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import stubs.providers.CalendarProviderStandIn;
import stubs.servers.Radicale;
import stubs.servers.StandInServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


/**
 * Calendar sync runs of the {@link SyncAdapter} between radicale (behind the OAuth2 gateway) and the calendar provider stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncAdapterTest
{
    /**
     * Shared by all tests and started once in startServers, so collections stored on the server
     * outlive a single test until stopServers closes them.
     */
    private static Radicale radicale;
    private static StandInServers standIns;
    /**
     * Counts setUp calls so each test gets a distinct user name, user1, user2 and so on, and with
     * it its own calendar home on the shared server.
     */
    private static int users;

    private final HttpClient http = HttpClient.newHttpClient();
    private Context context;
    private Account account;
    /**
     * The bearer token the front accepts for this test's user. dav() always sends this field, even
     * after a test swaps the account's token, so direct server calls keep working.
     */
    private String token;
    /**
     * The user's calendar home, such as /dav/user1/. Collections are created under it, and the
     * tests expect each calendar's _SYNC_ID to be its full collection path.
     */
    private String home;
    private ContentProviderClient provider;


    @BeforeClass
    public static void startServers() throws IOException
    {
        // The collections folder sits inside a fresh temp directory, so each run of the class
        // starts with an empty server store.
        Path storage = Files.createTempDirectory("radicale");
        radicale = Radicale.start(0, storage.resolve("collections"));
        standIns = StandInServers.start(0);
        // Requests to the front are relayed to radicale's root, and only tokens registered with
        // allow get through, which the refused-token test relies on.
        standIns.dav.forwardTo(radicale.root());
    }


    @AfterClass
    public static void stopServers()
    {
        standIns.stop();
        radicale.close();
    }


    @Before
    public void setUp()
    {
        context = RuntimeEnvironment.getApplication();
        // Each test registers its own provider instance under the calendar authority, and the
        // client acquired below resolves to it.
        Robolectric.buildContentProvider(CalendarProviderStandIn.class).create(CalendarContract.AUTHORITY);
        String user = "user" + (++users);
        token = "token-" + user;
        // Registers this test's token for its user with the front, so requests bearing it reach
        // that user's collections.
        standIns.dav.allow(token, user);
        home = "/dav/" + user + "/";
        account = new Account(user + "@example.com", context.getString(com.meltarix.davsync.R$string.account_type));
        AccountManager accountManager = AccountManager.get(context);
        // The account has to exist before user data and an auth token can be stored on it.
        accountManager.addAccountExplicitly(account, null, null);
        // The adapter's entry URL is stored as user data under the authority name plus .uri. It
        // points at the front's dav/ root, not at the user's home, so the sync has to find the
        // home itself, which the first test checks in the sync state.
        accountManager.setUserData(account, CalendarContract.AUTHORITY + ".uri", standIns.baseUrl() + "dav/");
        // The token is stored under the calendar authority as its token type.
        // aRefusedTokenEndsTheRunWithAnAuthErrorAndNoChanges overwrites it here to force an auth
        // failure.
        accountManager.setAuthToken(account, CalendarContract.AUTHORITY, token);
        provider = context.getContentResolver().acquireContentProviderClient(CalendarContract.AUTHORITY);
    }


    @After
    public void tearDown()
    {
        provider.close();
    }


    @Test
    public void recurringEventsWithExceptionAndReminderSyncBothWays() throws Exception
    {
        // The collection is created on the server before any sync, so the first run finds exactly
        // one calendar.
        dav("MKCALENDAR", home + "work/", "");
        // A weekly series of five with a 15 minute display alarm, plus an override of its second
        // occurrence moved one hour later under the same UID. Both VEVENTs sit in one resource.
        dav("PUT", home + "work/series.ics", "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//test//EN\r\n"
                + "BEGIN:VEVENT\r\nUID:series\r\nDTSTART:20300107T090000Z\r\nDURATION:PT1H\r\nRRULE:FREQ=WEEKLY;COUNT=5\r\nSUMMARY:Standup\r\n"
                + "BEGIN:VALARM\r\nACTION:DISPLAY\r\nDESCRIPTION:Standup\r\nTRIGGER;RELATED=START:-PT15M\r\nEND:VALARM\r\nEND:VEVENT\r\n"
                + "BEGIN:VEVENT\r\nUID:series\r\nRECURRENCE-ID:20300114T090000Z\r\nDTSTART:20300114T100000Z\r\nDURATION:PT1H\r\n"
                + "SUMMARY:Standup later\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n");

        SyncResult first = sync();

        // The debug string is the assertion message, so a failed run shows its stats.
        assertEquals(first.toDebugString(), false, first.hasError());
        List<ContentValues> calendars = rows(CalendarContract.Calendars.CONTENT_URI, null);
        assertEquals(1, calendars.size());
        // The calendar's _SYNC_ID is the full collection path that was given to MKCALENDAR.
        assertEquals(home + "work/", calendars.get(0).getAsString(CalendarContract.Calendars._SYNC_ID));
        // the discovered calendar home is kept in the account's sync state
        assertTrue(new String(rows(CalendarContract.SyncState.CONTENT_URI, null).get(0).getAsByteArray(CalendarContract.SyncState.DATA))
                .contains(home));
        // Only the master has no original_id. The override becomes a separate row that points at
        // the master through it.
        List<ContentValues> events = rows(CalendarContract.Events.CONTENT_URI, "original_id IS NULL");
        assertEquals(1, events.size());
        long master = events.get(0).getAsLong(CalendarContract.Events._ID);
        assertEquals("FREQ=WEEKLY;COUNT=5", events.get(0).getAsString(CalendarContract.Events.RRULE));
        ContentValues exception = rows(CalendarContract.Events.CONTENT_URI, "original_id = " + master).get(0);
        assertEquals("Standup later", exception.getAsString(CalendarContract.Events.TITLE));
        // The override's original instance time is its RECURRENCE-ID 20300114T090000Z in epoch
        // milliseconds, the start of the occurrence it replaces, not its moved DTSTART.
        assertEquals(1894611600000L, (long) exception.getAsLong(CalendarContract.Events.ORIGINAL_INSTANCE_TIME));
        // The VALARM becomes one reminder on the master: RELATED=START with -PT15M gives 15
        // minutes, and ACTION:DISPLAY gives METHOD_ALERT.
        ContentValues reminder = rows(CalendarContract.Reminders.CONTENT_URI, null).get(0);
        assertEquals(master, (long) reminder.getAsLong(CalendarContract.Reminders.EVENT_ID));
        assertEquals(15, (int) reminder.getAsInteger(CalendarContract.Reminders.MINUTES));
        assertEquals(CalendarContract.Reminders.METHOD_ALERT, (int) reminder.getAsInteger(CalendarContract.Reminders.METHOD));

        // a recurring event with an email reminder made on the device
        long calendar = calendars.get(0).getAsLong(CalendarContract.Calendars._ID);
        // Starts 86400000 ms after the server series' first occurrence, at the same hour. With an
        // RRULE given, insertEvent sets a one-hour DURATION instead of DTEND.
        long review = insertEvent(calendar, "Review", 1894093200000L, "FREQ=WEEKLY;COUNT=3", null);
        ContentValues email = new ContentValues();
        email.put(CalendarContract.Reminders.EVENT_ID, review);
        email.put(CalendarContract.Reminders.MINUTES, 30);
        email.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_EMAIL);
        // Inserted through the plain URI as an app would, so the next sync must upload the
        // reminder along with its event.
        provider.insert(CalendarContract.Reminders.CONTENT_URI, email);

        SyncResult second = sync();

        assertEquals(second.toDebugString(), false, second.hasError());
        ContentValues synced = rows(CalendarContract.Events.CONTENT_URI, "_id = " + review).get(0);
        // DIRTY back at 0 shows the upload finished and the row was marked clean.
        assertEquals(0, (int) synced.getAsInteger(CalendarContract.Events.DIRTY));
        // SYNC_DATA2 holds the server path of the uploaded resource, so fetching it reads exactly
        // what the adapter wrote.
        String onServer = dav("GET", synced.getAsString(CalendarContract.Events.SYNC_DATA2), "").body();
        // METHOD_EMAIL goes out as ACTION:X-EMAIL, and 30 minutes as a start-related -PT30M
        // trigger.
        assertTrue(onServer, onServer.contains("SUMMARY:Review\r\n") && onServer.contains("RRULE:FREQ=WEEKLY;COUNT=3")
                && onServer.contains("ACTION:X-EMAIL") && onServer.contains("TRIGGER;RELATED=START:-PT30M"));

        // an exception of it made on the device
        insertEvent(calendar, "Review moved", 1894701600000L, null, review);

        // insertEvent gave the override inserted above an original instance time of the Review
        // start plus 7 * 86400000 ms, which is the series' second weekly occurrence. Its own start
        // is one hour after that instant.
        SyncResult third = sync();

        assertEquals(third.toDebugString(), false, third.hasError());
        // The override is read from the master's SYNC_DATA2 path, so it must have gone into the
        // master's resource, with a RECURRENCE-ID equal to that original instance.
        onServer = dav("GET", synced.getAsString(CalendarContract.Events.SYNC_DATA2), "").body();
        assertTrue(onServer, onServer.contains("SUMMARY:Review moved") && onServer.contains("RECURRENCE-ID:20300115T090000Z"));
    }


    @Test
    public void changesAndDeletionsSyncBothWays() throws Exception
    {
        dav("MKCALENDAR", home + "home/", "");
        // Two single events built by event() at the same start, differing only in UID and summary.
        dav("PUT", home + "home/plan.ics", event("plan", "Plan"));
        dav("PUT", home + "home/lunch.ics", event("lunch", "Lunch"));
        sync();
        // uid2445 is the raw column behind Events.UID_2445. The server UID lands there, so rows
        // can be found by the UID passed to event().
        long plan = rows(CalendarContract.Events.CONTENT_URI, "uid2445 = 'plan'").get(0).getAsLong(CalendarContract.Events._ID);
        ContentValues title = new ContentValues();
        title.put(CalendarContract.Events.TITLE, "Plan B");
        // The title change and the deletion are made through the plain URI, so both are local
        // changes for the next run. A third event is added on the server at the same time, so one
        // run is checked in both directions.
        provider.update(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, plan), title, null, null);
        provider.delete(CalendarContract.Events.CONTENT_URI, "uid2445 = 'lunch'", null);
        dav("PUT", home + "home/party.ics", event("party", "Party"));

        sync();

        // The local title reached the server, the local deletion removed lunch.ics there, the
        // server's new event arrived, and no row with UID lunch remains in the provider.
        assertTrue(dav("GET", home + "home/plan.ics", "").body().contains("SUMMARY:Plan B"));
        assertEquals(404, dav("GET", home + "home/lunch.ics", "").statusCode());
        assertEquals(1, rows(CalendarContract.Events.CONTENT_URI, "title = 'Party'").size());
        assertEquals(0, rows(CalendarContract.Events.CONTENT_URI, "uid2445 = 'lunch'").size());

        dav("PUT", home + "home/plan.ics", event("plan", "Plan C"));
        dav("DELETE", home + "home/party.ics", "");

        sync();

        // The server change is looked up by the _id from the first sync, so updates must be
        // applied to the existing row rather than added as a new event.
        assertEquals("Plan C", rows(CalendarContract.Events.CONTENT_URI, "_id = " + plan).get(0).getAsString(CalendarContract.Events.TITLE));
        assertEquals(0, rows(CalendarContract.Events.CONTENT_URI, "title = 'Party'").size());

        // Deleting the whole collection on the server must remove the local calendar and all of
        // its events.
        dav("DELETE", home + "home/", "");

        sync();

        assertEquals(0, rows(CalendarContract.Calendars.CONTENT_URI, null).size());
        assertEquals(0, rows(CalendarContract.Events.CONTENT_URI, null).size());
    }


    @Test
    public void anEventMadeAndDeletedOnTheDeviceBeforeItsFirstSyncIsOnlyRemovedThere() throws Exception
    {
        dav("MKCALENDAR", home + "trip/", "");
        sync();
        long calendar = rows(CalendarContract.Calendars.CONTENT_URI, null).get(0).getAsLong(CalendarContract.Calendars._ID);
        // Neither event has been synced yet. Hotel is deleted before any run, so it must vanish
        // locally and never show up on the server.
        long flight = insertEvent(calendar, "Flight", 1894093200000L, null, null);
        long hotel = insertEvent(calendar, "Hotel", 1894179600000L, null, null);
        provider.delete(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, hotel), null, null);

        SyncResult result = sync();

        assertEquals(result.toDebugString(), false, result.hasError());
        assertEquals(0, rows(CalendarContract.Events.CONTENT_URI, "_id = " + hotel).size());
        // A GET on the collection itself returns its contents in one body, which is searched here
        // for both summaries.
        String onServer = dav("GET", home + "trip/", "").body();
        assertTrue(onServer, onServer.contains("SUMMARY:Flight") && !onServer.contains("SUMMARY:Hotel"));
        String event = dav("GET", rows(CalendarContract.Events.CONTENT_URI, "_id = " + flight).get(0)
                .getAsString(CalendarContract.Events.SYNC_DATA2), "").body();
        // A resource made on the device carries the adapter's own PRODID line.
        assertTrue(event, event.contains("PRODID:-//ExampleVendor//com.meltarix.davsync-9.6.2//EN\r\n"));
    }


    @Test
    public void aRefusedTokenEndsTheRunWithAnAuthErrorAndNoChanges() throws Exception
    {
        dav("MKCALENDAR", home + "work/", "");
        // Only the account's token changes, and the front does not know the new one. The
        // MKCALENDAR above used the registered token, so the collection exists, but the sync must
        // not reach it.
        AccountManager.get(context).setAuthToken(account, CalendarContract.AUTHORITY, "unknown");

        SyncResult result = sync();

        // Exactly one auth exception is counted, and no calendar reaches the provider.
        assertEquals(1, result.stats.numAuthExceptions);
        assertEquals(0, rows(CalendarContract.Calendars.CONTENT_URI, null).size());
    }


    /**
     * A minimal one-event calendar with CRLF line ends. Every call uses the same DTSTART and a
     * one-hour DURATION, so resources differ only by UID and SUMMARY.
     */
    private static String event(String uid, String summary)
    {
        return "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//test//EN\r\nBEGIN:VEVENT\r\nUID:" + uid
                + "\r\nDTSTART:20300107T090000Z\r\nDURATION:PT1H\r\nSUMMARY:" + summary + "\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n";
    }


    /**
     * Inserts an event through the app-facing URI and returns its new _id, parsed from the last
     * path segment of the returned row URI.
     */
    private long insertEvent(long calendar, String title, long start, String rrule, Long original) throws Exception
    {
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, calendar);
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.DTSTART, start);
        event.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
        // Recurring rows get an RRULE and a one-hour DURATION with no DTEND, while single rows get
        // a DTEND 3600000 ms after the start. CalendarContract expects DURATION for recurring
        // events and DTEND otherwise.
        if (rrule != null)
        {
            event.put(CalendarContract.Events.RRULE, rrule);
            event.put(CalendarContract.Events.DURATION, "PT1H");
        }
        else
        {
            event.put(CalendarContract.Events.DTEND, start + 3600000L);
        }
        // For an override, the original instance time is fixed at 1894093200000 plus one week, so
        // it only fits a master that starts at 1894093200000, as Review does.
        if (original != null)
        {
            event.put(CalendarContract.Events.ORIGINAL_ID, original);
            event.put(CalendarContract.Events.ORIGINAL_INSTANCE_TIME, 1894093200000L + 7 * 86400000L);
        }
        return Long.parseLong(provider.insert(CalendarContract.Events.CONTENT_URI, event).getLastPathSegment());
    }


    /**
     * Runs one sync through a new adapter with empty extras. Callers read the outcome from the
     * returned SyncResult, through hasError or its stats.
     */
    private SyncResult sync()
    {
        SyncResult result = new SyncResult();
        new SyncAdapter(context).onPerformSync(account, new Bundle(), CalendarContract.AUTHORITY, provider, result);
        return result;
    }


    /**
     * Copies every column of each matching row into a ContentValues. A null selection returns all
     * rows, and an empty list means nothing matched.
     */
    private List<ContentValues> rows(Uri uri, String selection) throws Exception
    {
        List<ContentValues> result = new ArrayList<>();
        try (Cursor cursor = provider.query(uri, null, selection, null, null))
        {
            while (cursor.moveToNext())
            {
                ContentValues values = new ContentValues();
                android.database.DatabaseUtils.cursorRowToContentValues(cursor, values);
                result.add(values);
            }
        }
        return result;
    }


    /**
     * Sends a raw HTTP request to the front with this test's bearer token. The path is resolved
     * against the base URL, so an absolute path such as home + "work/" replaces its path. The
     * calendar content type and a body go with every method, and the empty string serves GET,
     * DELETE and MKCALENDAR.
     */
    private HttpResponse<String> dav(String method, String path, String body) throws Exception
    {
        return http.send(HttpRequest.newBuilder(URI.create(standIns.baseUrl()).resolve(path))
                        .method(method, HttpRequest.BodyPublishers.ofString(body))
                        .header("Authorization", "Bearer " + token)
                        .header("Content-Type", "text/calendar; charset=utf-8")
                        .build(),
                HttpResponse.BodyHandlers.ofString());
    }
}
