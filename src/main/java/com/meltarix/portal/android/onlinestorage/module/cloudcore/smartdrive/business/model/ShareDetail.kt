package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model

/**
 * An own share of a resource. expirationDate is -1 when the share never expires; a null pin means
 * the share is open.
 */
data class ShareDetail(
    val resourceId: String,
    val shareId: String?,
    val pin: String?,
    val expirationDate: Long,
    val writable: Boolean
)
