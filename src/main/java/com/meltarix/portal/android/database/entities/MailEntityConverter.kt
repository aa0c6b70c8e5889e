/*
 * Maps mail rows both ways, with the same column names on each side (from_column, to_column,
 * preview, body_uri). A MailEntity becomes the ContentValues written to the mail table, and a
 * cursor row becomes a MailEntity again.
 */
package com.meltarix.portal.android.database.entities

import android.content.ContentValues
import android.database.Cursor

object MailEntityConverter {

    /**
     * folderType and folderName are never put, so they are not written back to the table.
     */
    fun parseToContentValues(mail: MailEntity): ContentValues = ContentValues().apply {
        // Id 0 is a mail not stored yet, so no _id value is written for it.
        if (mail.id != 0L) {
            put("_id", mail.id)
        }
        put("account_id", mail.accountId)
        put("folder_id", mail.folderId)
        put("uid", mail.uid)
        put("subject", mail.subject)
        put("from_column", mail.from)
        put("to_column", mail.to)
        put("internal_date", mail.internalDate)
        put("seen", mail.seen)
        put("starred", mail.starred)
        put("hidden", mail.hidden)
        put("synced", mail.synced)
        put("sync_state", mail.syncState)
        put("preview", mail.previewText)
        put("body_uri", mail.bodyUri)
        put("size", mail.size)
    }

    fun parseToMailEntity(cursor: Cursor): MailEntity {
        // A column the cursor lacks (index -1) or a NULL both read as null. Columns that only some
        // queries return, such as type and folder_name, therefore come back null instead of
        // failing.
        fun string(column: String) = cursor.getColumnIndex(column).let { if (it < 0 || cursor.isNull(it)) null else cursor.getString(it) }
        fun long(column: String) = cursor.getColumnIndex(column).let { if (it < 0 || cursor.isNull(it)) null else cursor.getLong(it) }
        // _id, account_id, folder_id and uid must be present and non-null, else !! throws
        // NullPointerException. A flag is true only when it is stored as exactly 1, so a NULL or a
        // missing column reads false. A NULL internal_date, sync_state or size reads 0.
        return MailEntity(
            id = long("_id")!!,
            accountId = long("account_id")!!,
            folderId = long("folder_id")!!,
            uid = string("uid")!!,
            subject = string("subject"),
            from = string("from_column"),
            to = string("to_column"),
            internalDate = long("internal_date") ?: 0,
            seen = long("seen") == 1L,
            starred = long("starred") == 1L,
            hidden = long("hidden") == 1L,
            synced = long("synced") == 1L,
            syncState = (long("sync_state") ?: 0).toInt(),
            previewText = string("preview"),
            bodyUri = string("body_uri"),
            size = long("size") ?: 0,
            folderType = long("type")?.toInt(),
            folderName = string("folder_name")
        )
    }
}
