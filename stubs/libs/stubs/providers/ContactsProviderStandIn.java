// Stand-in for Android's contacts provider (ContactsContract), which Robolectric lacks: raw contacts, data, groups, settings and
// the sync state, with the columns the sync code uses, in SQLite. Tests register it under ContactsContract.AUTHORITY.
package stubs.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


/**
 * Writes that do not come from a sync adapter mark raw contacts and groups dirty, and deletes of them only set DELETED; a sync
 * adapter (caller_is_syncadapter) writes and deletes rows as they are. The account parameters of a uri limit raw contacts, groups,
 * settings and sync state to that account.
 */
public final class ContactsProviderStandIn extends ContentProvider
{
    private static final int RAW_CONTACTS = 1, RAW_CONTACT = 2, DATA = 3, DATA_ROW = 4, GROUPS = 5, GROUP = 6, SETTINGS = 7,
            SYNC_STATE = 8;
    private static final String[] TABLES = { null, "raw_contacts", "raw_contacts", "data", "data", "groups", "groups", "settings",
            "_sync_state" };
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static
    {
        // No aggregate contacts uri is matched and raw contacts have no contact_id, whereas
        // Android joins each raw contact into an aggregate contact.
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts/#", RAW_CONTACT);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/#", DATA_ROW);
        MATCHER.addURI(ContactsContract.AUTHORITY, "groups", GROUPS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "groups/#", GROUP);
        MATCHER.addURI(ContactsContract.AUTHORITY, "settings", SETTINGS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "syncstate", SYNC_STATE);
    }

    private SQLiteOpenHelper helper;


    @Override
    public boolean onCreate()
    {
        // A null database name keeps every table in memory, so all rows last only as long as this
        // provider object, unlike Android's contacts provider, which keeps them in a database
        // file.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1)
        {
            @Override
            public void onCreate(SQLiteDatabase db)
            {
                String sync = ", sourceid TEXT, dirty INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0, sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT";
                // The version column keeps its default of 1, since nothing here raises it; Android
                // increases a raw contact's VERSION whenever the row or its data changes.
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, account_name TEXT, account_type TEXT, version INTEGER DEFAULT 1"
                        + sync + ")");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT)");
                db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY, account_name TEXT, account_type TEXT, title TEXT, group_visible INTEGER DEFAULT 0"
                        + sync + ")");
                db.execSQL("CREATE TABLE settings (account_name TEXT, account_type TEXT, ungrouped_visible INTEGER, should_sync INTEGER DEFAULT 1,"
                        + " UNIQUE (account_name, account_type) ON CONFLICT REPLACE)");
                db.execSQL("CREATE TABLE _sync_state (_id INTEGER PRIMARY KEY, account_name TEXT, account_type TEXT, data BLOB,"
                        + " UNIQUE (account_name, account_type) ON CONFLICT REPLACE)");
            }


            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
            {
                throw new IllegalStateException("in-memory database, never upgraded");
            }
        };
        return true;
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        Where where = new Where(uri, selection, selectionArgs);
        return helper.getReadableDatabase().query(TABLES[match(uri)], projection, where.selection, where.args, null, null, sortOrder);
    }


    @Override
    public String getType(Uri uri)
    {
        // Every uri gets null here, while Android's provider answers with the kind of row, such as
        // vnd.android.cursor.dir/raw_contact for raw contacts.
        return null;
    }


    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        int match = match(uri);
        ContentValues row = new ContentValues(values);
        String accountName = uri.getQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME);
        if (match != DATA && accountName != null && !row.containsKey(ContactsContract.RawContacts.ACCOUNT_NAME))
        {
            row.put(ContactsContract.RawContacts.ACCOUNT_NAME, accountName);
            row.put(ContactsContract.RawContacts.ACCOUNT_TYPE, uri.getQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE));
        }
        if ((match == RAW_CONTACTS || match == GROUPS) && !syncAdapter(uri) && !row.containsKey("dirty"))
        {
            row.put("dirty", 1);
        }
        long id = helper.getWritableDatabase().insertOrThrow(TABLES[match], null, row);
        if (match == DATA && !syncAdapter(uri))
        {
            touch(row.getAsString(ContactsContract.Data.RAW_CONTACT_ID));
        }
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }


    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        int match = match(uri);
        Where where = new Where(uri, selection, selectionArgs);
        SQLiteDatabase db = helper.getWritableDatabase();
        if ((match == RAW_CONTACTS || match == RAW_CONTACT || match == GROUPS || match == GROUP) && !syncAdapter(uri))
        {
            ContentValues deleted = new ContentValues();
            deleted.put("deleted", 1);
            deleted.put("dirty", 1);
            return db.update(TABLES[match], deleted, where.selection, where.args);
        }
        List<String> ids = ids(db, TABLES[match], match == DATA || match == DATA_ROW ? "raw_contact_id" : "_id", where);
        int count = db.delete(TABLES[match], where.selection, where.args);
        for (String id : ids)
        {
            if (match == RAW_CONTACTS || match == RAW_CONTACT)
            {
                db.delete("data", "raw_contact_id = ?", new String[] { id });
            }
            else if (match == GROUPS || match == GROUP)
            {
                db.delete("data", "mimetype = ? AND data1 = ?", new String[] { ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, id });
            }
            else if (!syncAdapter(uri))
            {
                touch(id);
            }
        }
        return count;
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        int match = match(uri);
        Where where = new Where(uri, selection, selectionArgs);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues row = new ContentValues(values);
        if ((match == RAW_CONTACTS || match == RAW_CONTACT || match == GROUPS || match == GROUP) && !syncAdapter(uri) && !row.containsKey("dirty"))
        {
            row.put("dirty", 1);
        }
        int count = db.update(TABLES[match], row, where.selection, where.args);
        if ((match == DATA || match == DATA_ROW) && !syncAdapter(uri))
        {
            for (String id : ids(db, "data", "raw_contact_id", where))
            {
                touch(id);
            }
        }
        return count;
    }


    private void touch(String rawContactId)
    {
        helper.getWritableDatabase().execSQL("UPDATE raw_contacts SET dirty = 1 WHERE _id = ?", new Object[] { rawContactId });
    }


    private static List<String> ids(SQLiteDatabase db, String table, String column, Where where)
    {
        List<String> ids = new ArrayList<>();
        try (Cursor cursor = db.query(table, new String[] { column }, where.selection, where.args, null, null, null))
        {
            while (cursor.moveToNext())
            {
                ids.add(cursor.getString(0));
            }
        }
        return ids;
    }


    private static boolean syncAdapter(Uri uri)
    {
        return "true".equals(uri.getQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER));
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


    /**
     * The selection of a uri: the given one, the row id of an item uri and the account of its parameters.
     */
    private static final class Where
    {
        final String selection;
        final String[] args;


        Where(Uri uri, String selection, String[] selectionArgs)
        {
            List<String> parts = new ArrayList<>();
            List<String> args = new ArrayList<>();
            if (!TextUtils.isEmpty(selection))
            {
                parts.add("(" + selection + ")");
                if (selectionArgs != null)
                {
                    args.addAll(Arrays.asList(selectionArgs));
                }
            }
            int match = match(uri);
            if (match == RAW_CONTACT || match == DATA_ROW || match == GROUP)
            {
                parts.add("_id = ?");
                args.add(uri.getLastPathSegment());
            }
            String accountName = uri.getQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME);
            if (accountName != null && match != DATA && match != DATA_ROW)
            {
                parts.add("account_name = ? AND account_type = ?");
                args.add(accountName);
                args.add(uri.getQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE));
            }
            this.selection = parts.isEmpty() ? null : TextUtils.join(" AND ", parts);
            this.args = args.toArray(new String[0]);
        }
    }
}
