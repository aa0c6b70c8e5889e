// Stand-in for Android's calendar provider (CalendarContract), which Robolectric lacks: calendars, events, reminders and the sync
// state, with the columns the sync code uses, in SQLite. Tests (and the start command) register it under CalendarContract.AUTHORITY.
package stubs.providers;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


/**
 * Writes to events and reminders that do not come from a sync adapter mark the event dirty, and deleting an event then only sets
 * DELETED; a sync adapter (caller_is_syncadapter) writes and deletes rows as they are, a deleted event takes its reminders along. The
 * account parameters of a uri limit calendars, events and the sync state to that account. Events carry the account of their calendar.
 */
public final class CalendarProviderStandIn extends ContentProvider
{
    private static final int CALENDARS = 1, CALENDAR = 2, EVENTS = 3, EVENT = 4, REMINDERS = 5, REMINDER = 6, SYNC_STATE = 7;
    private static final String[] TABLES = { null, "calendars", "calendars", "events", "events", "reminders", "reminders", "_sync_state" };
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static
    {
        MATCHER.addURI(CalendarContract.AUTHORITY, "calendars", CALENDARS);
        MATCHER.addURI(CalendarContract.AUTHORITY, "calendars/#", CALENDAR);
        MATCHER.addURI(CalendarContract.AUTHORITY, "events", EVENTS);
        MATCHER.addURI(CalendarContract.AUTHORITY, "events/#", EVENT);
        MATCHER.addURI(CalendarContract.AUTHORITY, "reminders", REMINDERS);
        MATCHER.addURI(CalendarContract.AUTHORITY, "reminders/#", REMINDER);
        MATCHER.addURI(CalendarContract.AUTHORITY, "syncstate", SYNC_STATE);
    }

    private SQLiteOpenHelper helper;


    @Override
    public boolean onCreate()
    {
        // A null database name keeps every table in memory, so calendars, events and the sync
        // state last only as long as this provider object, unlike Android's calendar provider,
        // which keeps them in a database file.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1)
        {
            @Override
            public void onCreate(SQLiteDatabase db)
            {
                db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, account_name TEXT, account_type TEXT, _sync_id TEXT, name TEXT, "
                        + "calendar_displayName TEXT, calendar_color INTEGER, calendar_access_level INTEGER, ownerAccount TEXT, "
                        + "visible INTEGER DEFAULT 1, sync_events INTEGER DEFAULT 0, allowedReminders TEXT, maxReminders INTEGER, "
                        + "dirty INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0, cal_sync1 TEXT, cal_sync2 TEXT, cal_sync3 TEXT)");
                db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, _sync_id TEXT, uid2445 TEXT, title TEXT, "
                        + "description TEXT, eventLocation TEXT, eventStatus INTEGER, dtstart INTEGER, dtend INTEGER, duration TEXT, "
                        + "eventTimezone TEXT, eventEndTimezone TEXT, allDay INTEGER DEFAULT 0, rrule TEXT, rdate TEXT, exrule TEXT, exdate TEXT, "
                        + "original_id INTEGER, original_sync_id TEXT, originalInstanceTime INTEGER, originalAllDay INTEGER, "
                        + "accessLevel INTEGER DEFAULT 0, availability INTEGER DEFAULT 0, lastSynced INTEGER DEFAULT 0, "
                        + "dirty INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0, sync_data1 TEXT, sync_data2 TEXT, sync_data3 TEXT, "
                        + "sync_data4 TEXT, sync_data5 TEXT)");
                // The events view adds only account_name and account_type from the calendar;
                // Android's events also carry the calendar's other columns, such as calendar_color
                // and calendar_displayName, which fail here as unknown columns.
                db.execSQL("CREATE VIEW view_events AS SELECT events.*, calendars.account_name AS account_name, "
                        + "calendars.account_type AS account_type FROM events JOIN calendars ON events.calendar_id = calendars._id");
                db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, minutes INTEGER, method INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE _sync_state (_id INTEGER PRIMARY KEY, account_name TEXT, account_type TEXT, data BLOB, "
                        + "UNIQUE (account_name, account_type) ON CONFLICT REPLACE)");
            }


            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
            {
                throw new IllegalStateException("The stand-in has one version only");
            }
        };
        return true;
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        int match = match(uri);
        Selection scoped = scoped(uri, match, selection, selectionArgs);
        return helper.getReadableDatabase().query(match == EVENTS || match == EVENT ? "view_events" : TABLES[match], projection,
                scoped.selection, scoped.arguments, null, null, sortOrder);
    }


    @Override
    public String getType(Uri uri)
    {
        // An event id uri gets a directory type here, while Android's provider gives it an item
        // type (vnd.android.cursor.item/event).
        return "vnd.android.cursor.dir/" + TABLES[match(uri)];
    }


    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        int match = match(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues row = new ContentValues(values);
        if (match == EVENTS && !isSyncAdapter(uri))
        {
            row.put(CalendarContract.Events.DIRTY, 1);
        }
        // Events are stored without the checks Android makes on insert: there an event lacking
        // DTSTART or an event timezone is refused with an IllegalArgumentException, here it is
        // written as given.
        long id = db.insertOrThrow(TABLES[match], null, row);
        if (match == EVENTS)
        {
            linkExceptions(db);
        }
        if (match == REMINDERS && !isSyncAdapter(uri))
        {
            markDirty(db, "_id = ?", new String[] { row.getAsString(CalendarContract.Reminders.EVENT_ID) });
        }
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        int match = match(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        Selection scoped = scoped(uri, match, selection, selectionArgs);
        ContentValues row = new ContentValues(values);
        if ((match == EVENTS || match == EVENT) && !isSyncAdapter(uri))
        {
            row.put(CalendarContract.Events.DIRTY, 1);
        }
        if ((match == REMINDERS || match == REMINDER) && !isSyncAdapter(uri))
        {
            markDirty(db, "_id IN (SELECT event_id FROM reminders WHERE " + scoped.selection + ")", scoped.arguments);
        }
        int count = db.update(TABLES[match], row, scoped.selection, scoped.arguments);
        if (match == EVENTS || match == EVENT)
        {
            linkExceptions(db);
        }
        return count;
    }


    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        int match = match(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        Selection scoped = scoped(uri, match, selection, selectionArgs);
        if (match == EVENTS || match == EVENT)
        {
            if (!isSyncAdapter(uri))
            {
                ContentValues deleted = new ContentValues();
                deleted.put(CalendarContract.Events.DELETED, 1);
                deleted.put(CalendarContract.Events.DIRTY, 1);
                return db.update("events", deleted, scoped.selection, scoped.arguments);
            }
            db.delete("reminders", "event_id IN (SELECT _id FROM events WHERE " + scoped.selection + ")", scoped.arguments);
        }
        if ((match == REMINDERS || match == REMINDER) && !isSyncAdapter(uri))
        {
            markDirty(db, "_id IN (SELECT event_id FROM reminders WHERE " + scoped.selection + ")", scoped.arguments);
        }
        if (match == CALENDARS || match == CALENDAR)
        {
            String calendarEvents = "calendar_id IN (SELECT _id FROM calendars WHERE " + scoped.selection + ")";
            db.delete("reminders", "event_id IN (SELECT _id FROM events WHERE " + calendarEvents + ")", scoped.arguments);
            db.delete("events", calendarEvents, scoped.arguments);
        }
        return db.delete(TABLES[match], scoped.selection, scoped.arguments);
    }


    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try
        {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        }
        finally
        {
            db.endTransaction();
        }
    }


    /**
     * Exceptions name their original event by ORIGINAL_SYNC_ID; like Android, the provider finds its row id for ORIGINAL_ID.
     */
    private static void linkExceptions(SQLiteDatabase db)
    {
        db.execSQL("UPDATE events SET original_id = (SELECT original._id FROM events AS original WHERE original._sync_id = events.original_sync_id "
                + "AND original.calendar_id = events.calendar_id) WHERE original_sync_id IS NOT NULL AND original_id IS NULL");
    }


    private static void markDirty(SQLiteDatabase db, String selection, String[] arguments)
    {
        ContentValues dirty = new ContentValues();
        dirty.put(CalendarContract.Events.DIRTY, 1);
        db.update("events", dirty, selection, arguments);
    }


    private static int match(Uri uri)
    {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH)
        {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return match;
    }


    private static boolean isSyncAdapter(Uri uri)
    {
        return "true".equals(uri.getQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER));
    }


    /**
     * The selection limited to the row of an id uri and, for calendars, events and the sync state, to the account of the uri.
     */
    private static Selection scoped(Uri uri, int match, String selection, String[] selectionArgs)
    {
        List<String> clauses = new ArrayList<>();
        List<String> arguments = new ArrayList<>();
        if (!TextUtils.isEmpty(selection))
        {
            clauses.add("(" + selection + ")");
            if (selectionArgs != null)
            {
                arguments.addAll(Arrays.asList(selectionArgs));
            }
        }
        if (match == CALENDAR || match == EVENT || match == REMINDER)
        {
            clauses.add("_id = ?");
            arguments.add(uri.getLastPathSegment());
        }
        String accountName = uri.getQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME);
        String accountType = uri.getQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE);
        if (accountName != null && accountType != null && match != REMINDERS && match != REMINDER)
        {
            clauses.add(match == EVENTS || match == EVENT
                    ? "calendar_id IN (SELECT _id FROM calendars WHERE account_name = ? AND account_type = ?)"
                    : "account_name = ? AND account_type = ?");
            arguments.add(accountName);
            arguments.add(accountType);
        }
        return new Selection(clauses.isEmpty() ? "1" : TextUtils.join(" AND ", clauses), arguments.toArray(new String[0]));
    }


    private static final class Selection
    {
        private final String selection;
        private final String[] arguments;


        private Selection(String selection, String[] arguments)
        {
            this.selection = selection;
            this.arguments = arguments;
        }
    }
}
