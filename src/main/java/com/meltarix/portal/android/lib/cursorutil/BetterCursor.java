package com.meltarix.portal.android.lib.cursorutil;

import android.database.Cursor;

/**
 * Reads the current row of a cursor by column name; a column the cursor lacks reads as -1 or null.
 */
public class BetterCursor {

    private final Cursor cursor;

    public BetterCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    public long getLong(String column) {
        int index = cursor.getColumnIndex(column);
        return index == -1 || cursor.isNull(index) ? -1L : cursor.getLong(index);
    }

    public String getString(String column) {
        int index = cursor.getColumnIndex(column);
        return index == -1 ? null : cursor.getString(index);
    }
}
