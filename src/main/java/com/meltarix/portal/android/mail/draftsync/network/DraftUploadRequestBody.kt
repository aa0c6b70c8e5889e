package com.meltarix.portal.android.mail.draftsync.network

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A draft as the mail REST service stores it.
 */
data class DraftUploadRequestBody(
    @param:JsonProperty("subject") val subject: String,
    @param:JsonProperty("to") val to: List<String>,
    @param:JsonProperty("body") val body: String
)
