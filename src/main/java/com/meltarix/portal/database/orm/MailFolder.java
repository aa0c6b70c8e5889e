/*
 * Holds one folder row as an immutable value. Unlike Mail, fromCursor finds columns by name, so
 * the cursor may carry extra columns in any order, but each of the six named ones must be present.
 */
package com.meltarix.portal.database.orm;

import android.database.Cursor;

/**
 * A folder row of the mail database.
 */
public class MailFolder {
    private final long id;
    private final long accountId;
    private final long serverId;
    private final String name;
    private final String path;
    private final int type;

    public MailFolder(long id, long accountId, long serverId, String name, String path, int type) {
        this.id = id;
        this.accountId = accountId;
        this.serverId = serverId;
        this.name = name;
        this.path = path;
        this.type = type;
    }

    /**
     * From a row read with FolderProviderClient.getFolderProjection().
     */
    public static MailFolder fromCursor(Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException for a missing column, so a cursor
        // queried without "type" fails here instead of giving 0.
        return new MailFolder(cursor.getLong(cursor.getColumnIndexOrThrow("_id")), cursor.getLong(cursor.getColumnIndexOrThrow("account_id")),
                cursor.getLong(cursor.getColumnIndexOrThrow("server_id")), cursor.getString(cursor.getColumnIndexOrThrow("name")),
                cursor.getString(cursor.getColumnIndexOrThrow("path")), cursor.getInt(cursor.getColumnIndexOrThrow("type")));
    }

    public long getId() {
        return id;
    }

    public long getAccountId() {
        return accountId;
    }

    public long getServerId() {
        return serverId;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    /**
     * The numbers follow FolderProviderClient's list, e.g. 4 for the outbox and 7 for a user's own
     * folder.
     */
    public int getType() {
        return type;
    }
}
