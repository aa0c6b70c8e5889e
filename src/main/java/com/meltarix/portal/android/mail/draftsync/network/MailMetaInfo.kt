package com.meltarix.portal.android.mail.draftsync.network

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The headers of a stored mail: its URI on the service, its uid and subject.
 */
data class MailMetaInfo(
    @param:JsonProperty("mailURI") val mailUri: String,
    @param:JsonProperty("uid") val uid: String,
    @param:JsonProperty("subject") val subject: String?
)
