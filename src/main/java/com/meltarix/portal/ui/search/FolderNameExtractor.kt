package com.meltarix.portal.ui.search

import android.database.Cursor

/**
 * The folder name of a row of the mail database's extended mail view.
 */
class FolderNameExtractor {

    fun extract(cursor: Cursor): String? = cursor.getString(cursor.getColumnIndexOrThrow("folder_name"))
}
