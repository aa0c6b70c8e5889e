package com.meltarix.portal.database.orm;

import android.database.Cursor;

/**
 * A row of the mail database's folder table.
 */
public class MailFolder {
    private final long id;
    private final int type;
    private final String path;
    private final String name;

    public MailFolder(long id, int type, String path, String name) {
        this.id = id;
        this.type = type;
        this.path = path;
        this.name = name;
    }

    /**
     * From a cursor over FolderProviderClient.getFolderProjection().
     */
    public static MailFolder fromCursor(Cursor cursor) {
        return new MailFolder(cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
                cursor.getInt(cursor.getColumnIndexOrThrow("type")),
                cursor.getString(cursor.getColumnIndexOrThrow("path")),
                cursor.getString(cursor.getColumnIndexOrThrow("name")));
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }
}
