/*
 * Keeps upload and download jobs as rows of one SQLite table, transfer_queue, and offers the typed
 * reads and status updates that the transfer services and queue screens use. Every row carries an
 * account, a direction and an integer status, which changes through setStatus, cancel or the bulk
 * updates. FAILED rows hold an errorType name. Several methods treat QUEUED, PROCESSING and FAILED
 * as the open set. After a restart, clearProgressInQueue returns PROCESSING rows to QUEUED, and
 * kickTransferServices broadcasts an app-local intent whenever any row is queued.
 */
package com.meltarix.portal.android.onlinestorage.transfer;

import android.content.ContentValues;
import android.net.Uri;
import android.database.Cursor;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.ErrorType;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * The queue of uploads and downloads, one row per file, kept across restarts.
 */
public class TransferQueueHelper {

    /**
     * Broadcast to the app when queued transfers wait, so the transfer services pick them up.
     */
    public static final String ACTION_KICK_TRANSFERS = "com.meltarix.portal.android.onlinestorage.KICK_TRANSFERS";

    /**
     * Package-visible table name, also used to build the CREATE and DROP statements in Database.
     */
    static final String TABLE = "transfer_queue";

    /**
     * Stored in the direction column. Most queries filter on it, but clearProgressInQueue,
     * hasQuotaExceededFailedItem and kickTransferServices look at both directions.
     */
    public static final int DIRECTION_UPLOAD = 0;
    public static final int DIRECTION_DOWNLOAD = 1;

    /**
     * Queries match these codes by value and never by order. Existing rows keep their numbers, so
     * these values must not be reused for other meanings.
     */
    public static final int STATUS_QUEUED = 0;
    public static final int STATUS_PROCESSING = 1;
    public static final int STATUS_FINISHED = 2;
    public static final int STATUS_FAILED = 3;
    public static final int STATUS_CANCELLED = 4;

    private final Context context;

    /**
     * SQLiteOpenHelper opens the database file on the first getReadableDatabase or
     * getWritableDatabase call and creates the table then if needed.
     */
    private final SQLiteOpenHelper database;

    public TransferQueueHelper(Context context) {
        this.context = context;
        // Every TransferQueueHelper builds its own open helper for the same database file.
        this.database = new Database(context);
    }

    /**
     * Cancels the open rows (queued, processing or failed) of one account; isCancelled reports
     * true for them afterwards.
     */
    public void markAllDownloadItemsCancelled(AccountId accountId) {
        markOpenItemsCancelled(accountId, DIRECTION_DOWNLOAD);
    }

    public void markAllUploadItemsCancelled(AccountId accountId) {
        markOpenItemsCancelled(accountId, DIRECTION_UPLOAD);
    }

    /**
     * Deletes only FINISHED rows of the account; cancelled and failed ones stay in the table.
     */
    public void removeFinishedUploadItems(AccountId accountId) {
        removeFinishedItems(accountId, DIRECTION_UPLOAD);
    }

    public void removeFinishedDownloadItems(AccountId accountId) {
        removeFinishedItems(accountId, DIRECTION_DOWNLOAD);
    }

    /**
     * After a restart no transfer runs: items left processing go back to the queue without progress.
     */
    public void clearProgressInQueue() {
        ContentValues values = new ContentValues();
        // -1 is the unknown-progress marker, the same as the column default.
        values.put("progress", -1);
        values.put("status", STATUS_QUEUED);
        // Touches rows of every account and direction; FINISHED, FAILED and CANCELLED rows are
        // left as they are.
        database.getWritableDatabase().update(TABLE, values, "status = ?", new String[]{String.valueOf(STATUS_PROCESSING)});
    }

    /**
     * Whether an upload failed because the account's storage is full; retrying it is pointless
     * until space is freed.
     */
    public boolean hasQuotaExceededFailedItem() {
        // Counts failed rows of any account and direction whose errorType equals the enum
        // constant's name, which is what setStatus stores. Renaming that constant would stop old
        // rows from matching.
        return DatabaseUtils.queryNumEntries(database.getReadableDatabase(), TABLE, "status = ? AND errorType = ?",
                new String[]{String.valueOf(STATUS_FAILED), ErrorType.NETWORK_RESPONSE_INSUFFICIENT_STORAGE.name()}) > 0;
    }

    public void kickTransferServices() {
        // Only QUEUED rows count; processing and failed rows do not trigger a broadcast.
        long waiting = DatabaseUtils.queryNumEntries(database.getReadableDatabase(), TABLE, "status = ?",
                new String[]{String.valueOf(STATUS_QUEUED)});
        if (waiting > 0) {
            Timber.d("%d transfers wait", waiting);
            // setPackage limits the broadcast to receivers in this app's own package.
            context.sendBroadcast(new Intent(ACTION_KICK_TRANSFERS).setPackage(context.getPackageName()));
        }
    }

    /**
     * An upload waiting in the queue: its account, the folder it goes to (resourceId) and its source.
     */
    public static final class QueuedUpload {
        public final long id;
        public final AccountId accountId;
        /**
         * Read from the resourceId column. UploadItem compares it with
         * UploadRepository.AUTOBACKUP_TARGET to tell auto backup uploads apart.
         */
        public final String targetId;
        public final String name;
        /**
         * Parsed back from the localPath text written by enqueueUpload.
         */
        public final Uri source;

        QueuedUpload(long id, AccountId accountId, String targetId, String name, Uri source) {
            this.id = id;
            this.accountId = accountId;
            this.targetId = targetId;
            this.name = name;
            this.source = source;
        }
    }

    /**
     * size is stored as given, which is -1 when BulkUploadService found no path. progress takes
     * the column default -1, and errorType stays null.
     */
    public void enqueueUpload(AccountId accountId, String targetId, Uri source, String name, long size) {
        ContentValues values = new ContentValues();
        values.put("account", accountId.getValue());
        values.put("direction", DIRECTION_UPLOAD);
        values.put("resourceId", targetId);
        values.put("name", name);
        values.put("localPath", source.toString());
        values.put("size", size);
        values.put("status", STATUS_QUEUED);
        database.getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * The oldest waiting upload of the account, or null.
     */
    public QueuedUpload nextQueuedUpload(AccountId accountId) {
        // Ordered by _id with limit 1; AUTOINCREMENT ids make this the earliest inserted row still
        // QUEUED. The caller must change that row's status, or the same row comes back on the next
        // call.
        try (Cursor cursor = database.getReadableDatabase().query(TABLE, new String[]{"_id", "resourceId", "name", "localPath"},
                "account = ? AND direction = ? AND status = ?", new String[]{accountId.getValue(), String.valueOf(DIRECTION_UPLOAD),
                        String.valueOf(STATUS_QUEUED)}, null, null, "_id", "1")) {
            // Column indices follow the projection order: 0 _id, 1 resourceId, 2 name, 3
            // localPath.
            return cursor.moveToFirst()
                    ? new QueuedUpload(cursor.getLong(0), accountId, cursor.getString(1), cursor.getString(2), Uri.parse(cursor.getString(3)))
                    : null;
        }
    }

    /**
     * A failed item keeps its error type; any other status clears it.
     */
    public void setStatus(long id, int status, ErrorType errorType) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        // errorType is written on every call, and null becomes SQL NULL. The name is stored as
        // text so that getOpenItems can turn it back with ErrorType.valueOf.
        values.put("errorType", errorType == null ? null : errorType.name());
        // Affects at most one row because _id is the primary key; an unknown id updates nothing
        // and raises no error.
        database.getWritableDatabase().update(TABLE, values, "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * An open transfer as the queue screens list it; progress is a percentage, -1 while unknown.
     */
    public static final class QueueItem {
        public final long id;
        public final String name;
        public final long size;
        public final int status;
        public final ErrorType errorType;
        public final int progress;

        QueueItem(long id, String name, long size, int status, ErrorType errorType, int progress) {
            this.id = id;
            this.name = name;
            this.size = size;
            this.status = status;
            this.errorType = errorType;
            this.progress = progress;
        }
    }

    /**
     * The queued, running and failed transfers of one direction, oldest first.
     */
    public List<QueueItem> getOpenItems(int direction) {
        List<QueueItem> items = new ArrayList<>();
        // The direction is bound as text; SQLite's integer affinity on the column makes '1' match
        // 1.
        try (Cursor cursor = database.getReadableDatabase().query(TABLE, new String[]{"_id", "name", "size", "status", "errorType", "progress"},
                "direction = ? AND status IN (?, ?, ?)", new String[]{String.valueOf(direction), String.valueOf(STATUS_QUEUED),
                        String.valueOf(STATUS_PROCESSING), String.valueOf(STATUS_FAILED)}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                // ErrorType.valueOf throws IllegalArgumentException for a stored name that is no
                // longer in the enum.
                items.add(new QueueItem(cursor.getLong(0), cursor.getString(1), cursor.getLong(2), cursor.getInt(3),
                        cursor.isNull(4) ? null : ErrorType.valueOf(cursor.getString(4)), cursor.getInt(5)));
            }
        }
        return items;
    }

    /**
     * Sets CANCELLED and clears errorType. A running transfer notices only when it checks
     * isCancelled.
     */
    public void cancel(long id) {
        setStatus(id, STATUS_CANCELLED, null);
    }

    /**
     * A download waiting for the download service, as the queue screen lists it.
     */
    public long enqueueDownload(AccountId accountId, String resourceId, String name, long size) {
        ContentValues values = new ContentValues();
        values.put("account", accountId.getValue());
        values.put("direction", DIRECTION_DOWNLOAD);
        values.put("resourceId", resourceId);
        values.put("name", name);
        values.put("size", size);
        values.put("status", STATUS_QUEUED);
        // Returns the new row id, or -1 from SQLiteDatabase.insert when the insert fails. No
        // localPath is stored for downloads.
        return database.getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * Writes the value without range checks; -1 means unknown to the queue screens.
     */
    public void setProgress(long id, int progress) {
        ContentValues values = new ContentValues();
        values.put("progress", progress);
        database.getWritableDatabase().update(TABLE, values, "_id = ?", new String[]{String.valueOf(id)});
    }

    public boolean isCancelled(long id) {
        // True only when the row exists and is CANCELLED, so a deleted row reads as not cancelled.
        return DatabaseUtils.queryNumEntries(database.getReadableDatabase(), TABLE, "_id = ? AND status = ?",
                new String[]{String.valueOf(id), String.valueOf(STATUS_CANCELLED)}) > 0;
    }

    /**
     * FINISHED rows keep their status; only the open set is switched.
     */
    private void markOpenItemsCancelled(AccountId accountId, int direction) {
        ContentValues values = new ContentValues();
        values.put("status", STATUS_CANCELLED);
        database.getWritableDatabase().update(TABLE, values, "account = ? AND direction = ? AND status IN (?, ?, ?)",
                new String[]{accountId.getValue(), String.valueOf(direction), String.valueOf(STATUS_QUEUED),
                        String.valueOf(STATUS_PROCESSING), String.valueOf(STATUS_FAILED)});
    }

    /**
     * Cancelled items stay until the transfer service that may still run them has seen the cancel.
     */
    private void removeFinishedItems(AccountId accountId, int direction) {
        // The deletion is limited to one account and one direction.
        database.getWritableDatabase().delete(TABLE, "account = ? AND direction = ? AND status = ?",
                new String[]{accountId.getValue(), String.valueOf(direction), String.valueOf(STATUS_FINISHED)});
    }

    private static final class Database extends SQLiteOpenHelper {

        Database(Context context) {
            // Database version 1. Raising it runs onUpgrade, which drops every queued row.
            super(context, "onlinestorage_transfers.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // progress defaults to -1, so new rows show unknown progress. account, direction and
            // status are NOT NULL, so every insert must set them.
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT NOT NULL,"
                    + " direction INTEGER NOT NULL, resourceId TEXT, name TEXT, localPath TEXT, size INTEGER,"
                    + " status INTEGER NOT NULL, progress INTEGER NOT NULL DEFAULT -1, errorType TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any upgrade discards the queue instead of migrating it.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }
}
