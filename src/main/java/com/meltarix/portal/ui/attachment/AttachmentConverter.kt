/*
 * Builds `Attachment` objects either from a database `Cursor` row or from an `AttachmentEntity`.
 * Both paths pass the stored content type through `getContentType`, which can swap a vague type
 * for one guessed from the file name. The cursor path reads every value by column name, falls back
 * from `attachment_id` to `_id`, and passes a fixed constant where the entity path passes the
 * caller's account id. The entity path fills missing optional values with -1, an empty string or
 * false.
 */
package com.meltarix.portal.ui.attachment

import android.database.Cursor
import android.net.Uri
import android.webkit.MimeTypeMap
import com.meltarix.portal.android.database.entities.AttachmentEntity
import com.meltarix.portal.core.protocol.transfer.MimeUtility
import java.util.Locale
import timber.log.Timber

object AttachmentConverter {
    private const val CONTENT_TYPE_GENERIC = "*/*"

    private const val CONTENT_TYPE_APPLICATION_OCTET_STREAM = "application/octet-stream"

    /**
     * Every column named below must exist in the cursor's projection. The `name` column is read
     * twice: once as the display name and once to guess the content type.
     */
    @JvmStatic
    fun createFromCursor(attachmentCursor: Cursor): Attachment {
        return Attachment(
            attachmentCursor.getLong(attachmentCursor.getColumnIndex("_id")),
            attachmentCursor.getString(attachmentCursor.getColumnIndex("name")),
            attachmentCursor.getString(attachmentCursor.getColumnIndex("attachment_uri")),
            attachmentCursor.getString(attachmentCursor.getColumnIndex("temporary_attachment_uri")),
            getLocalPathUri(attachmentCursor.getString(attachmentCursor.getColumnIndex("local_path_uri"))),
            attachmentCursor.getLong(attachmentCursor.getColumnIndex("size")),
            getAttachmentIdFromCursor(attachmentCursor),
            -333L,
            attachmentCursor.getInt(attachmentCursor.getColumnIndex("status")),
            -1,
            attachmentCursor.getString(attachmentCursor.getColumnIndex("android_store_data")),
            attachmentCursor.getLong(attachmentCursor.getColumnIndex("mail_id")),
            getContentType(
                    attachmentCursor.getString(attachmentCursor.getColumnIndex("content_type")),
                    attachmentCursor.getString(attachmentCursor.getColumnIndex("name"))
            ),
            attachmentCursor.getString(attachmentCursor.getColumnIndex("content_id")),
            attachmentCursor.getInt(attachmentCursor.getColumnIndex("inline")) > 0
        )
    }

    /**
     * Any negative `attachment_id` is replaced by the row's `_id`, while zero is kept. For
     * example, `attachment_id` -1 with `_id` 42 gives 42.
     */
    private fun getAttachmentIdFromCursor(attachmentCursor: Cursor): Long {
        var attachmentId = attachmentCursor.getLong(attachmentCursor.getColumnIndex("attachment_id"))
        if (attachmentId < 0) {
            attachmentId = attachmentCursor.getLong(attachmentCursor.getColumnIndex("_id"))
        }
        return attachmentId
    }

    /**
     * A null column value gives a null `Uri` rather than a parsed empty one.
     */
    private fun getLocalPathUri(localPathUriString: String?): Uri? {
        return localPathUriString?.let { Uri.parse(it) }
    }

    private fun getContentType(contentType: String, name: String): String {
        Timber.v("getContentType %s, %s", contentType, name)
        // The lowercased copy is only returned when no replacement happens. A replacement from
        // `MimeUtility` is returned as it comes.
        var normalizedContentType = contentType.toLowerCase(Locale.getDefault())
        // `&&` binds tighter than `||`, so the map check applies only to the first clause. The map
        // and prefix checks test the original-case string, not the lowercased one.
        if (MimeTypeMap.getSingleton() != null && !MimeTypeMap.getSingleton().hasMimeType(contentType)
            || contentType.startsWith(CONTENT_TYPE_APPLICATION_OCTET_STREAM)
            || contentType.startsWith(CONTENT_TYPE_GENERIC)
        ) {
            val mimeTypeFromExtension = MimeUtility.getMimeTypeByExtension(name)
            if (CONTENT_TYPE_APPLICATION_OCTET_STREAM != mimeTypeFromExtension) {
                normalizedContentType = mimeTypeFromExtension
            }
        }
        Timber.v("returned, %s", normalizedContentType)
        return normalizedContentType
    }

    /**
     * `id` and `size` must be non-null, or `!!` throws. A missing `localPathUri` is parsed from an
     * empty string instead of giving null as the cursor path does. `inline` counts as true for any
     * non-zero value.
     */
    @JvmStatic
    fun fromAttachmentEntity(attachmentEntity: AttachmentEntity, accountId: Long): Attachment {
        return Attachment(
                attachmentEntity.id!!,
                attachmentEntity.name ?: "",
                attachmentEntity.uri,
                attachmentEntity.temporaryUri,
                Uri.parse(attachmentEntity.localPathUri ?: ""),
                attachmentEntity.size!!,
                if (attachmentEntity.attachmentId == null) -1 else attachmentEntity.attachmentId!!.toLong(),
                accountId,
                if (attachmentEntity.status == null) -1 else attachmentEntity.status!!.toInt(),
                -1,
                attachmentEntity.androidStoreData,
                attachmentEntity.mailId,
                getContentType(attachmentEntity.contentType ?: "", attachmentEntity.name ?: ""),
                attachmentEntity.contentId,
                attachmentEntity.inline != null && attachmentEntity.inline != 0
        )
    }
}
