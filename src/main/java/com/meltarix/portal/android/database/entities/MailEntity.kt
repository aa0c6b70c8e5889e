package com.meltarix.portal.android.database.entities

/**
 * A row of the mail table; id 0 is a mail not stored yet. folderType and folderName come from the
 * mail_extended view and are not written back.
 */
data class MailEntity(
    val id: Long = 0,
    val accountId: Long,
    val folderId: Long,
    val uid: String,
    val subject: String? = null,
    val from: String? = null,
    val to: String? = null,
    val internalDate: Long = 0,
    val seen: Boolean = false,
    val starred: Boolean = false,
    val hidden: Boolean = false,
    val synced: Boolean = false,
    val syncState: Int = 0,
    val previewText: String? = null,
    val bodyUri: String? = null,
    val size: Long = 0,
    val folderType: Int? = null,
    val folderName: String? = null
)
