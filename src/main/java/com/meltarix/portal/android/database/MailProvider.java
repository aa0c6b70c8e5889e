package com.meltarix.portal.android.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.meltarix.portal.android.database.sql.AccountView;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's mail database: accounts, their folders, mails, attachments and sender identities, and
 * the views the lists read (mail_extended: a mail with its folder's type and name and its account's
 * uuid; account_view: unread counts).
 * Each table and view is reached as content://[authority]/[name]; the views are read-only.
 */
public class MailProvider extends ContentProvider {
    static final String DATABASE_NAME = "mail.db";
    private static final int DATABASE_VERSION = 1;
    private static final String[] TABLES = {"account", "folder", "mail", "attachment", "identity"};
    private static final String[] VIEWS = {"mail_extended", AccountView.VIEW_NAME};
    private static final AtomicInteger LOADER_IDS = new AtomicInteger(1000);

    private static final String[] SCHEMA = {
            "CREATE TABLE account (_id INTEGER PRIMARY KEY, uuid TEXT UNIQUE, name TEXT, description TEXT)",
            "CREATE TABLE folder (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_id INTEGER NOT NULL,"
                    + " server_id INTEGER, name TEXT, path TEXT, sorting_path TEXT, type INTEGER NOT NULL DEFAULT 8,"
                    + " unread_count INTEGER NOT NULL DEFAULT 0, is_smart_inbox_virtual_folder INTEGER NOT NULL DEFAULT 0,"
                    + " sync_enabled INTEGER NOT NULL DEFAULT 1, currently_refreshing INTEGER NOT NULL DEFAULT 0,"
                    + " last_sync INTEGER NOT NULL DEFAULT 0, sync_point_date INTEGER,"
                    + " UNIQUE (account_id, server_id))",
            "CREATE TABLE mail (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_id INTEGER NOT NULL,"
                    + " folder_id INTEGER NOT NULL REFERENCES folder(_id) ON DELETE CASCADE, uid TEXT NOT NULL,"
                    + " subject TEXT, from_column TEXT, to_column TEXT, internal_date INTEGER NOT NULL DEFAULT 0,"
                    + " seen INTEGER NOT NULL DEFAULT 0, starred INTEGER NOT NULL DEFAULT 0, hidden INTEGER NOT NULL DEFAULT 0,"
                    + " synced INTEGER NOT NULL DEFAULT 0, sync_state INTEGER NOT NULL DEFAULT 0,"
                    + " mail_type TEXT NOT NULL DEFAULT 'email', is_newsletter INTEGER NOT NULL DEFAULT 0,"
                    + " is_social_media INTEGER NOT NULL DEFAULT 0, is_dating INTEGER NOT NULL DEFAULT 0,"
                    + " is_conversation INTEGER NOT NULL DEFAULT 0, preview TEXT, body TEXT, body_uri TEXT, pgpType TEXT, smart_inbox_type TEXT,"
                    + " size INTEGER NOT NULL DEFAULT 0, has_attachments INTEGER NOT NULL DEFAULT 0, UNIQUE (folder_id, uid))",
            "CREATE TABLE attachment (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " mail_id INTEGER NOT NULL REFERENCES mail(_id) ON DELETE CASCADE, attachment_id INTEGER,"
                    + " name TEXT, attachment_uri TEXT, temporary_attachment_uri TEXT, local_path_uri TEXT,"
                    + " size INTEGER NOT NULL DEFAULT 0, status INTEGER NOT NULL DEFAULT 0, android_store_data TEXT,"
                    + " content_type TEXT, content_id TEXT, inline INTEGER NOT NULL DEFAULT 0, disposition TEXT)",
            "CREATE TABLE identity (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " account_id INTEGER NOT NULL REFERENCES account(_id) ON DELETE CASCADE, name TEXT, email TEXT NOT NULL,"
                    + " signature TEXT, server_side INTEGER NOT NULL DEFAULT 0)",
            "CREATE VIEW mail_extended AS SELECT mail.*, folder.type AS type, folder.name AS folder_name,"
                    + " folder.server_id AS folder_server_id, account.uuid AS account_uid FROM mail"
                    + " JOIN folder ON folder._id = mail.folder_id LEFT JOIN account ON account._id = mail.account_id",
            AccountView.VIEW_CREATE
    };

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteOpenHelper helper;

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".mailprovider";
    }

    public static Uri getUri(Context context, String tableOrView) {
        return Uri.parse("content://" + getAuthority(context) + "/" + tableOrView);
    }

    public static Uri getMailUri(Context context) {
        return getUri(context, "mail");
    }

    public static Uri getMailExtendedViewUri(Context context) {
        return getUri(context, "mail_extended");
    }

    public static Uri getFolderUri(Context context) {
        return getUri(context, "folder");
    }

    public static Uri getAccountUri(Context context) {
        return getUri(context, "account");
    }

    public static Uri getIdentityUri(Context context) {
        return getUri(context, "identity");
    }

    public static Uri getAttachmentUri(Context context) {
        return getUri(context, "attachment");
    }

    /**
     * A loader id no other caller of this method gets in this process.
     */
    public static int getUniqueLoaderId() {
        return LOADER_IDS.incrementAndGet();
    }

    @Override
    public boolean onCreate() {
        String authority = getAuthority(getContext());
        for (int i = 0; i < TABLES.length; i++) {
            matcher.addURI(authority, TABLES[i], i);
        }
        for (int i = 0; i < VIEWS.length; i++) {
            matcher.addURI(authority, VIEWS[i], TABLES.length + i);
        }
        helper = new SQLiteOpenHelper(getContext(), DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onConfigure(SQLiteDatabase db) {
                db.setForeignKeyConstraintsEnabled(true);
                // Deleted space stays in the file until the housekeeping's vacuum() (one file, no
                // auto-vacuum), which keeps deleting many mails quick.
                db.disableWriteAheadLogging();
                db.execSQL("PRAGMA auto_vacuum = NONE");
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String statement : SCHEMA) {
                    db.execSQL(statement);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                throw new IllegalStateException("no upgrade from version " + oldVersion);
            }
        };
        return true;
    }

    /**
     * Gives the space of deleted rows back to the file system.
     */
    public void vacuum() {
        helper.getWritableDatabase().execSQL("VACUUM");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(name(uri, false), projection, selection, selectionArgs,
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd." + getAuthority(getContext()) + "." + name(uri, false);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(name(uri, true), null, values);
        if (id < 0) {
            return null;
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rows = helper.getWritableDatabase().delete(name(uri, true), selection, selectionArgs);
        if (rows > 0) {
            notifyChange(uri);
        }
        return rows;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rows = helper.getWritableDatabase().update(name(uri, true), values, selection, selectionArgs);
        if (rows > 0) {
            notifyChange(uri);
        }
        return rows;
    }

    /**
     * A change of a table also changes the views over it, so their observers hear of it too.
     */
    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
        for (String view : VIEWS) {
            getContext().getContentResolver().notifyChange(getUri(getContext(), view), null);
        }
    }

    private String name(Uri uri, boolean writing) {
        int match = matcher.match(uri);
        if (match < 0 || (writing && match >= TABLES.length)) {
            throw new IllegalArgumentException((writing ? "Cannot write " : "Unknown ") + uri);
        }
        return match < TABLES.length ? TABLES[match] : VIEWS[match - TABLES.length];
    }
}
