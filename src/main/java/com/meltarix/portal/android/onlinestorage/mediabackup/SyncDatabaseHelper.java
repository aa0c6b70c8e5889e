package com.meltarix.portal.android.onlinestorage.mediabackup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The auto backup's own database: the device folders chosen for backup and, per folder, the last
 * photo and video ids already queued, so a scan offers only newer media.
 */
public class SyncDatabaseHelper extends SQLiteOpenHelper {

    static final String DATABASE_NAME = "onlinestorage_autobackup.db";

    static final String TABLE_BACKUP_FOLDER = "backup_folder";

    private static final int DATABASE_VERSION = 1;

    public SyncDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_BACKUP_FOLDER + " (bucketId TEXT PRIMARY KEY, path TEXT, name TEXT,"
                + " enabled INTEGER NOT NULL DEFAULT 0, includeSubfolders INTEGER NOT NULL DEFAULT 0,"
                + " lastPhotoId INTEGER NOT NULL DEFAULT -1, lastVideoId INTEGER NOT NULL DEFAULT -1)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BACKUP_FOLDER);
        onCreate(db);
    }

    /**
     * Forgets the chosen folders and what was backed up from them, as when the backup account goes.
     */
    public void emptyDatabase() {
        getWritableDatabase().delete(TABLE_BACKUP_FOLDER, null, null);
    }

    /**
     * The folders switched on for backup, each with the ids already queued from it.
     */
    public List<BackupFolder> queryEnabledFolders() {
        List<BackupFolder> folders = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE_BACKUP_FOLDER,
                new String[]{"bucketId", "path", "includeSubfolders", "lastPhotoId", "lastVideoId"}, "enabled = 1", null, null, null, null)) {
            while (cursor.moveToNext()) {
                folders.add(new BackupFolder(cursor.isNull(0) ? null : Long.valueOf(cursor.getString(0)), cursor.getString(1),
                        cursor.getInt(2) != 0, cursor.getLong(3), cursor.getLong(4)));
            }
        }
        return folders;
    }

    /**
     * Stores the last queued ids of the folders.
     */
    public void updateFolders(List<BackupFolder> folders) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (BackupFolder folder : folders) {
                ContentValues values = new ContentValues();
                values.put("lastPhotoId", folder.getLastPhotoId());
                values.put("lastVideoId", folder.getLastVideoId());
                db.update(TABLE_BACKUP_FOLDER, values, "bucketId = ?", new String[]{String.valueOf(folder.getBucketID())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // Autoupload
    public int countFolders() {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_BACKUP_FOLDER);
    }

    /**
     * Adds a device folder, switched off, unless it is known already.
     */
    public void insertFolder(String bucketId, String path, String name) {
        ContentValues values = new ContentValues();
        values.put("bucketId", bucketId);
        values.put("path", path);
        values.put("name", name);
        getWritableDatabase().insertWithOnConflict(TABLE_BACKUP_FOLDER, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * All known folders as bucketId, name, enabled, by name.
     */
    public Cursor queryAllFolders() {
        return getReadableDatabase().query(TABLE_BACKUP_FOLDER, new String[]{"bucketId", "name", "enabled"}, null, null, null, null,
                "name");
    }

    public void setFolderEnabled(String bucketId, boolean enabled) {
        ContentValues values = new ContentValues();
        values.put("enabled", enabled ? 1 : 0);
        getWritableDatabase().update(TABLE_BACKUP_FOLDER, values, "bucketId = ?", new String[]{bucketId});
    }
    // end Autoupload
}
