package com.meltarix.portal.android.database.entities

/**
 * A row of the attachment table. attachmentId is the attachment's id within its mail (negative for
 * the parts a decryption stored), uri its path on the mail service, localPathUri its file once
 * downloaded (status 2).
 */
data class AttachmentEntity(
    val id: Long?,
    val mailId: Long,
    val attachmentId: Long?,
    val name: String?,
    val uri: String?,
    val temporaryUri: String?,
    val localPathUri: String?,
    val size: Long?,
    val status: Int?,
    val androidStoreData: String?,
    val contentType: String?,
    val contentId: String?,
    val inline: Int?
)
