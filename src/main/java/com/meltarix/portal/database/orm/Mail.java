/*
 * Holds one mail row as an immutable value built from a cursor. fromCursor reads columns by
 * position, so the order of PROJECTION and the indices there must stay in step.
 */
package com.meltarix.portal.database.orm;

import android.database.Cursor;

/**
 * A mail row of the mail database, as the syncs compare it with the server.
 */
public class Mail {
    /**
     * fromCursor reads these by index: 2 is hidden, 4 synced, 5 size. Reordering this array makes
     * it read the wrong columns.
     */
    public static final String[] PROJECTION = {"_id", "uid", "hidden", "internal_date", "synced", "size"};

    private final Long id;
    private final String uid;
    private final Integer hidden;
    private final long internalDate;
    private final Boolean synced;
    private final long size;

    public Mail(Long id, String uid, Integer hidden, long internalDate, Boolean synced, long size) {
        this.id = id;
        this.uid = uid;
        this.hidden = hidden;
        this.internalDate = internalDate;
        this.synced = synced;
        this.size = size;
    }

    /**
     * From a row read with PROJECTION.
     */
    public static Mail fromCursor(Cursor cursor) {
        // A null hidden column stays null, while synced is turned into a Boolean that is true for
        // any nonzero value.
        return new Mail(cursor.getLong(0), cursor.getString(1), cursor.isNull(2) ? null : cursor.getInt(2), cursor.getLong(3),
                cursor.getInt(4) != 0, cursor.getLong(5));
    }

    public Long getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public Integer isHidden() {
        return hidden;
    }

    public long getInternalDate() {
        return internalDate;
    }

    public Boolean isSynced() {
        return synced;
    }

    public long getSize() {
        return size;
    }
}
