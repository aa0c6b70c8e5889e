/*
 * Keeps resources and per-account user info in one SQLite database and serves them through
 * ContentResolver calls. Each call first turns its URI into a Target that names the account and
 * the table. Target then adds the account filter ahead of the caller's selection and the account
 * id ahead of its arguments. Writes set the account column from the URI. Changes notify the bare
 * account URI, which every query cursor watches, so open lists of that account reload.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The module's store of resources and user info, one SQLite database for all accounts. URIs are
 * content://<authority>/<accountId>/(resource | userinfo/account | all); the account becomes part
 * of every selection, so an account never sees another's rows.
 */
public class SmartDriveContentProvider extends ContentProvider {

    private static final String DATABASE_NAME = "onlinestorage.db";

    /**
     * Raising this number runs onUpgrade, which drops both tables with all accounts' rows.
     */
    private static final int DATABASE_VERSION = 1;

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // The helper opens or creates the database only at the first getReadableDatabase or
        // getWritableDatabase call, not here.
        helper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Target target = Target.of(uri);
        // Group-by and having are null. sortOrder is passed through as raw SQL ordering.
        Cursor cursor = helper.getReadableDatabase().query(target.table, projection, target.selection(selection),
                target.arguments(selectionArgs), null, null, sortOrder);
        // The cursor watches the account URI rather than the query URI, so a write to any table of
        // the account refreshes it.
        cursor.setNotificationUri(getContext().getContentResolver(), Contract.getURI(target.account()));
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd." + Target.of(uri).table;
    }

    /**
     * Inserting an existing resource or the user info again replaces the stored row.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Target target = Target.of(uri);
        // The values are copied so the caller's object is not changed. The account column is then
        // set from the URI, overriding any account value the caller put in. Because of the primary
        // key, CONFLICT_REPLACE turns a repeat insert into a replacement.
        ContentValues row = new ContentValues(values);
        row.put(Contract.Resources.ACCOUNT, target.accountId);
        helper.getWritableDatabase().insertWithOnConflict(target.table, null, row, SQLiteDatabase.CONFLICT_REPLACE);
        notifyChange(target);
        // Returns the table URI passed in, not a URI of the new row.
        return uri;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        Target target = Target.of(uri);
        SQLiteDatabase database = helper.getWritableDatabase();
        // All rows are written in one transaction. If any insert throws, endTransaction runs
        // without setTransactionSuccessful and rolls back every row. Observers get one
        // notification for the whole batch.
        database.beginTransaction();
        try {
            for (ContentValues value : values) {
                ContentValues row = new ContentValues(value);
                row.put(Contract.Resources.ACCOUNT, target.accountId);
                database.insertWithOnConflict(target.table, null, row, SQLiteDatabase.CONFLICT_REPLACE);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        notifyChange(target);
        // This is the number of values given, whatever each insert reported.
        return values.length;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target target = Target.of(uri);
        SQLiteDatabase database = helper.getWritableDatabase();
        int count = 0;
        // A null table means the "all" path. The caller's selection is ignored, and both tables
        // are cleared for this account only.
        if (target.table == null) {
            for (String table : new String[]{Contract.Resources.TABLE, Contract.UserinfoAccount.TABLE}) {
                count += database.delete(table, target.selection(null), target.arguments(null));
            }
        } else {
            count = database.delete(target.table, target.selection(selection), target.arguments(selectionArgs));
        }
        // Delete always notifies, even when nothing was removed, while update notifies only when
        // rows changed.
        notifyChange(target);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target target = Target.of(uri);
        // The values do not get an account stamp here. The account filter in the selection alone
        // limits which rows change.
        int count = helper.getWritableDatabase().update(target.table, values, target.selection(selection), target.arguments(selectionArgs));
        if (count > 0) {
            notifyChange(target);
        }
        return count;
    }

    private void notifyChange(Target target) {
        getContext().getContentResolver().notifyChange(Contract.getURI(target.account()), null);
    }

    private static final class Target {
        final String accountId;
        final String table;

        private Target(String accountId, String table) {
            this.accountId = accountId;
            this.table = table;
        }

        static Target of(Uri uri) {
            List<String> segments = uri.getPathSegments();
            if (segments.size() >= 2) {
                String rest = String.join("/", segments.subList(1, segments.size()));
                switch (rest) {
                    case Contract.PATH_RESOURCE:
                        return new Target(segments.get(0), Contract.Resources.TABLE);
                    case Contract.PATH_USERINFO_ACCOUNT:
                        return new Target(segments.get(0), Contract.UserinfoAccount.TABLE);
                    case Contract.PATH_ALL:
                        return new Target(segments.get(0), null);
                    default:
                        break;
                }
            }
            // Reached for a bare account URI, which has one segment, and for any unknown path.
            throw new IllegalArgumentException("Unknown uri " + uri);
        }

        AccountId account() {
            return new AccountId(accountId);
        }

        String selection(String selection) {
            // The account condition comes first so that its placeholder matches the first
            // argument. The caller's selection is wrapped in parentheses so an OR in it stays
            // inside the account filter. For example, "parentResourceURI = ?" with ["p1"] becomes
            // "account = ? AND (parentResourceURI = ?)" with [acc, p1].
            return selection == null || selection.isEmpty() ? "account = ?" : "account = ? AND (" + selection + ")";
        }

        String[] arguments(String[] selectionArgs) {
            List<String> arguments = new ArrayList<>();
            // The account id goes first, matching the order of the placeholders from selection.
            arguments.add(accountId);
            if (selectionArgs != null) {
                arguments.addAll(Arrays.asList(selectionArgs));
            }
            return arguments.toArray(new String[0]);
        }
    }

    private static final class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The column names must match Contract.Resources and Contract.UserinfoAccount.
            db.execSQL("CREATE TABLE resource (account TEXT NOT NULL, resourceURI TEXT NOT NULL, parentResourceURI TEXT,"
                    + " name TEXT, normalizedName TEXT, mimeType TEXT, resourceType TEXT, eTag TEXT, syncedETag TEXT,"
                    + " downloadURI TEXT, thumbnailURI TEXT, size INTEGER, creationMillis INTEGER, modificationMillis INTEGER,"
                    + " serverCreationMillis INTEGER, childCount INTEGER, isShared INTEGER DEFAULT 0,"
                    + " shareExpirationMillis INTEGER DEFAULT -1, shareHasPin INTEGER DEFAULT 0, description TEXT,"
                    + " PRIMARY KEY (account, resourceURI))");
            db.execSQL("CREATE TABLE userinfo_account (account TEXT PRIMARY KEY, osServiceId TEXT, loginName TEXT,"
                    + " usedBytes INTEGER, totalBytes INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Stored rows are not migrated: both tables are dropped and created empty.
            db.execSQL("DROP TABLE IF EXISTS resource");
            db.execSQL("DROP TABLE IF EXISTS userinfo_account");
            onCreate(db);
        }
    }
}
