/*
 * Reads and writes mail rows through the ContentResolver: inserts and updates go to the mail URI,
 * and queries go to the extended mail view URI. Rows are mapped to and from MailEntity by
 * MailEntityConverter, and each query cursor is read into a list and closed by toListAndClose.
 */
package com.meltarix.portal.android.database.dao

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context

import com.meltarix.portal.android.database.MailProvider
import com.meltarix.portal.android.database.converter.toListAndClose
import com.meltarix.portal.android.database.entities.MailEntity
import com.meltarix.portal.android.database.entities.MailEntityConverter

@SuppressLint("Recycle")
class MailDao(private val contentResolver: ContentResolver, private val context: Context) {


    @Throws(InsertFailedException::class)
    fun insertMail(mailEntity: MailEntity): MailEntity {
        // A null URI from insert becomes an InsertFailedException instead of a null result.
        val insertedUri =
            contentResolver.insert(MailProvider.getMailUri(context), MailEntityConverter.parseToContentValues(mailEntity))
                ?: throw InsertFailedException("Could not insert mail with success")
        // The new row id comes from the last path segment of the returned URI, so ".../42" gives
        // 42. A URI with no numeric last segment throws here. The id is set on a copy, and the
        // entity that was passed in is left unchanged.
        val insertedId = insertedUri.lastPathSegment!!.toLong()
        return mailEntity.copy(id = insertedId)
    }

    /**
     * Matches the row by the entity's id and writes every converted column.
     */
    fun updateMail(updatedMailEntity: MailEntity): Boolean {
        val affectedRows =
            contentResolver.update(
                MailProvider.getMailUri(context),
                MailEntityConverter.parseToContentValues(updatedMailEntity),
                "_id = ?",
                arrayOf(updatedMailEntity.id.toString())
            )
        // Returns false when no row has that id.
        return affectedRows > 0
    }

    fun getMails(folderId: Long): List<MailEntity> {
        val cursor = contentResolver.query(
            MailProvider.getMailExtendedViewUri(context),
            null,
            "folder_id = ?",
            arrayOf(folderId.toString()),
            null
        )

        return cursor.toListAndClose { MailEntityConverter.parseToMailEntity(it) }
    }

    fun getMail(mailId: Long): MailEntity? {
        val cursor = contentResolver.query(
            MailProvider.getMailExtendedViewUri(context),
            null,
            "_id = ?",
            arrayOf(mailId.toString()),
            null
        )

        // Returns the first matching row, or null when nothing matches.
        return cursor.toListAndClose { MailEntityConverter.parseToMailEntity(it) }.firstOrNull()
    }

    /**
     * For example, two uuids give "account_id = ? AND uid IN (?,?)" with the arguments [accountId,
     * u1, u2]. Results come newest first by internal_date.
     */
    fun getMailsByUuids(accountId: Long, mailUuids: List<String>): List<MailEntity> {
        // one "?" placeholder per uuid, bound through the selection arguments
        val cursor = contentResolver.query(
            MailProvider.getMailExtendedViewUri(context),
            null,
            "account_id = ?" +
                    " AND " + "uid IN (${mailUuids.joinToString(
                ","
            ) { "?" }})"
            ,
            arrayOf(accountId.toString(), *mailUuids.toTypedArray()),
            "internal_date DESC"
        )

        return cursor.toListAndClose { MailEntityConverter.parseToMailEntity(it) }
    }

}
