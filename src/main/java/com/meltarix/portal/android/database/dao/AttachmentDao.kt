/*
 * Reads attachment rows through the mail provider's attachment URI. Both public lookups run one
 * filtered query ordered by _id and map each row to an AttachmentEntity: a single attachment is
 * the first row whose _id matches, and a mail's attachments are every row with its mail_id, or an
 * empty list when there are none.
 */
package com.meltarix.portal.android.database.dao

import android.content.Context
import android.database.Cursor
import com.meltarix.portal.android.database.MailProvider
import com.meltarix.portal.android.database.entities.AttachmentEntity

/**
 * The attachment rows of the mail database.
 */
class AttachmentDao(private val context: Context) {

    fun getAttachment(id: Long): AttachmentEntity? = query("_id = ?", id).firstOrNull()

    fun getAttachments(mailId: Long): List<AttachmentEntity> = query("mail_id = ?", mailId)

    /**
     * The id goes in as a selection argument string rather than being spliced into the selection.
     * A null cursor from the resolver leaves the list empty, and use closes the cursor even when
     * mapping a row throws.
     */
    private fun query(selection: String, value: Long): List<AttachmentEntity> {
        val attachments = mutableListOf<AttachmentEntity>()
        context.contentResolver.query(MailProvider.getAttachmentUri(context), null, selection, arrayOf(value.toString()), "_id")?.use {
            while (it.moveToNext()) {
                attachments.add(entity(it))
            }
        }
        return attachments
    }

    /**
     * The projection is null, so every column is returned; getColumnIndexOrThrow throws
     * IllegalArgumentException if any named column is missing from the attachment table.
     */
    private fun entity(cursor: Cursor) = AttachmentEntity(
        id = cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
        mailId = cursor.getLong(cursor.getColumnIndexOrThrow("mail_id")),
        attachmentId = cursor.nullableLong("attachment_id"),
        name = cursor.getString(cursor.getColumnIndexOrThrow("name")),
        uri = cursor.getString(cursor.getColumnIndexOrThrow("attachment_uri")),
        temporaryUri = cursor.getString(cursor.getColumnIndexOrThrow("temporary_attachment_uri")),
        localPathUri = cursor.getString(cursor.getColumnIndexOrThrow("local_path_uri")),
        size = cursor.getLong(cursor.getColumnIndexOrThrow("size")),
        status = cursor.getInt(cursor.getColumnIndexOrThrow("status")),
        androidStoreData = cursor.getString(cursor.getColumnIndexOrThrow("android_store_data")),
        contentType = cursor.getString(cursor.getColumnIndexOrThrow("content_type")),
        contentId = cursor.getString(cursor.getColumnIndexOrThrow("content_id")),
        inline = cursor.getInt(cursor.getColumnIndexOrThrow("inline"))
    )

    /**
     * A NULL attachment_id becomes null instead of being read as a number.
     */
    private fun Cursor.nullableLong(column: String): Long? = getColumnIndexOrThrow(column).let { if (isNull(it)) null else getLong(it) }
}
