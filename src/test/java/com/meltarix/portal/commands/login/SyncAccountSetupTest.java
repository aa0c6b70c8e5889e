package com.meltarix.portal.commands.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import com.meltarix.davsync.syncservice.SyncService;
import com.meltarix.portal.network.SignedInAccount;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBinder;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import de.web.mobile.android.mail.R;
import stubs.providers.CalendarProviderStandIn;
import stubs.servers.Radicale;
import stubs.servers.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class SyncAccountSetupTest {

    private final StandInServers servers = StandInServers.start(0);
    /**
     * JUnit builds a new instance for every test, so each test gets its own temporary Radicale
     * collections and no calendars carry over between tests.
     */
    private final Radicale radicale = Radicale.start(0, Files.createTempDirectory("radicale").resolve("collections"));
    private final Context context = RuntimeEnvironment.getApplication();

    public SyncAccountSetupTest() throws Exception {
        // Requests under the test servers' dav path are passed on to Radicale, so the app sees one
        // base URL while Radicale holds the data.
        servers.dav.forwardTo(radicale.root());
    }

    @After
    public void stop() {
        servers.stop();
        // Both servers are closed after each test, the test servers first and then Radicale.
        radicale.close();
    }

    @Test
    public void aSignedInAccountSyncsItsCalendarThroughTheSyncService() throws Exception {
        String user = "hans@brand1.example";
        // The calendar and its event are created directly on Radicale as this user before the
        // account exists, so the first sync has an event to download.
        radicale.send(user, "MKCALENDAR", "/" + user + "/work/", null, null);
        // Lines end in CRLF, as iCalendar text requires.
        radicale.send(user, "PUT", "/" + user + "/work/kickoff.ics", "text/calendar", "BEGIN:VCALENDAR\r\nVERSION:2.0\r\n"
                + "PRODID:-//test//EN\r\nBEGIN:VEVENT\r\nUID:kickoff\r\nDTSTART:20300107T090000Z\r\nDURATION:PT1H\r\n"
                + "SUMMARY:Kickoff\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n");

        SignedInAccount.create(servers, user);

        AccountManager accounts = AccountManager.get(context);
        // The sync account is identified by the user's address together with the app's account
        // type string.
        Account account = new Account(user, context.getString(R.string.account_type));
        assertTrue(Arrays.asList(accounts.getAccountsByType(account.type)).contains(account));
        // Calendar and contacts each need a URI under the dav path, a token, syncable state 1 and
        // automatic sync switched on.
        for (String authority : new String[]{CalendarContract.AUTHORITY, ContactsContract.AUTHORITY}) {
            assertEquals(servers.baseUrl() + "dav/" + user + "/", accounts.getUserData(account, authority + ".uri"));
            // The stored token, sent as a Bearer value, must resolve to this user for "dav" on the
            // sign-in server.
            assertEquals(user, servers.signIn.userOf("Bearer " + accounts.peekAuthToken(account, authority), "dav"));
            assertEquals(1, ContentResolver.getIsSyncable(account, authority));
            assertTrue(ContentResolver.getSyncAutomatically(account, authority));
        }
        // Signing in also registers an account of the legacy type, whose contacts URI lies under
        // the coms path and which holds a token of the legacy token type.
        Account legacy = new Account(user, context.getString(R.string.legacy_account_type));
        assertEquals(servers.baseUrl() + "coms/" + user + "/", accounts.getUserData(legacy, ContactsContract.AUTHORITY + ".uri"));
        assertNotNull(accounts.peekAuthToken(legacy, SyncAccountSetup.LEGACY_TOKEN_TYPE));

        // The test calendar provider is registered under the real calendar authority, so synced
        // events land in a provider the test can query.
        Robolectric.buildContentProvider(CalendarProviderStandIn.class).create(CalendarContract.AUTHORITY);
        SyncResult result = syncThroughTheService(account, CalendarContract.AUTHORITY);

        // The debug string serves as the failure message if the sync reports errors.
        assertTrue(result.toDebugString(), !result.hasError());
        try (Cursor events = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events.TITLE}, null, null, null)) {
            assertTrue(events.moveToFirst());
            assertEquals("Kickoff", events.getString(0));
        }
    }

    @Test
    public void anEventMadeOnTheDeviceKeepsTheServersETagSoItsEditSyncsInOneRun() throws Exception {
        String user = "new@brand1.example";
        radicale.send(user, "MKCALENDAR", "/" + user + "/work/", null, null);
        SignedInAccount.create(servers, user);
        Account sync = new Account(user, context.getString(R.string.account_type));
        Robolectric.buildContentProvider(CalendarProviderStandIn.class).create(CalendarContract.AUTHORITY);
        // This first sync runs before any event exists; it creates the local calendar row that the
        // new event is attached to.
        syncThroughTheService(sync, CalendarContract.AUTHORITY);
        ContentValues event = new ContentValues();
        try (Cursor calendars = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, null, null, null)) {
            assertTrue(calendars.moveToFirst());
            event.put(CalendarContract.Events.CALENDAR_ID, calendars.getLong(0));
        }
        event.put(CalendarContract.Events.TITLE, "Dentist");
        // Times are epoch milliseconds one hour apart: 1894096800000 − 1894093200000 = 3600000.
        event.put(CalendarContract.Events.DTSTART, 1894093200000L);
        event.put(CalendarContract.Events.DTEND, 1894096800000L);
        event.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
        // The event is inserted without sync data, so the next sync has to upload it.
        Uri row = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);

        syncThroughTheService(sync, CalendarContract.AUTHORITY);

        // The test reads the ETag from SYNC_DATA1 and the href from SYNC_DATA2.
        String[] etagAndHref = {CalendarContract.Events.SYNC_DATA1, CalendarContract.Events.SYNC_DATA2};
        String etag;
        String href;
        try (Cursor synced = context.getContentResolver().query(row, etagAndHref, null, null, null)) {
            assertTrue(synced.moveToFirst());
            etag = synced.getString(0);
            href = synced.getString(1).substring("/dav".length());
        }
        // The local ETag has to equal the one Radicale now reports, which shows the upload's ETag
        // was kept.
        assertEquals(radicale.send(user, "GET", href, null, null).headers().firstValue("ETag").orElse(null), etag);

        ContentValues edit = new ContentValues();
        edit.put(CalendarContract.Events.TITLE, "Dentist at 10");
        context.getContentResolver().update(row, edit, null, null);
        // One sync after the edit must do: the server copy carries the new summary, and the local
        // title still holds the edit after syncing.
        SyncResult result = syncThroughTheService(sync, CalendarContract.AUTHORITY);

        assertTrue(result.toDebugString(), !result.hasError());
        assertTrue(radicale.send(user, "GET", href, null, null).body().contains("SUMMARY:Dentist at 10"));
        try (Cursor events = context.getContentResolver().query(row, new String[]{CalendarContract.Events.TITLE}, null, null, null)) {
            assertTrue(events.moveToFirst());
            assertEquals("Dentist at 10", events.getString(0));
        }
    }

    /**
     * Binds the manifest's sync Service and starts a sync through its binder, as Android's sync framework does.
     */
    private SyncResult syncThroughTheService(Account account, String authority) throws Exception {
        // The bind intent uses the action the sync framework binds sync adapters with; onBind
        // returns the adapter's binder.
        Intent bind = new Intent("android.content.SyncAdapter").setClass(context, SyncService.class);
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(
                Robolectric.buildService(SyncService.class, bind).create().get().onBind(bind));
        // Carries the result from the sync thread, which calls onFinished, to this test thread.
        BlockingQueue<SyncResult> finished = new LinkedBlockingQueue<>();
        // the adapter takes calls from the system only, as the sync framework makes them
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        adapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
                System.out.println("sync of " + authority + " still running");
            }

            @Override
            public void onFinished(SyncResult result) {
                finished.add(result);
            }
        }, authority, account, new Bundle());
        // Clears the system uid once startSync has returned, so later binder calls no longer look
        // like they come from the system.
        ShadowBinder.reset();
        // the sync thread's AccountManager calls answer on the main looper, which this thread runs
        long deadline = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(1);
        SyncResult result;
        // Polls every 20 ms and idles the main looper in between, so AccountManager callbacks can
        // complete; after one minute the loop gives up, and the assert reports a sync that never
        // finished.
        while ((result = finished.poll(20, TimeUnit.MILLISECONDS)) == null && System.currentTimeMillis() < deadline) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("the sync did not finish", result);
        return result;
    }
}
