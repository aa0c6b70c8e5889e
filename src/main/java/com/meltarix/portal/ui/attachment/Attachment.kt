package com.meltarix.portal.ui.attachment

import android.net.Uri

/**
 * A mail's attachment as the screens and downloads see it. attachmentUri is relative to the mail
 * service; localPathUri is set once the file is on the device (status 2).
 */
data class Attachment(
    val id: Long,
    val name: String,
    val attachmentUri: String?,
    val temporaryUri: String?,
    val localPathUri: Uri?,
    val size: Long,
    val attachmentId: Long,
    val accountId: Long,
    val status: Int,
    val progress: Int,
    val androidStoreData: String?,
    val mailId: Long,
    val contentType: String,
    val contentId: String?,
    val inline: Boolean
)
