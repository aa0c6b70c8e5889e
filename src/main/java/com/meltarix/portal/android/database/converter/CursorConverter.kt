package com.meltarix.portal.android.database.converter

import android.database.Cursor

/**
 * Reads every row of the cursor, a null cursor (no provider) as none, and closes it.
 */
fun <T> Cursor?.toListAndClose(convert: (Cursor) -> T): List<T> {
    if (this == null) {
        return emptyList()
    }
    return use { cursor -> generateSequence { if (cursor.moveToNext()) convert(cursor) else null }.toList() }
}
