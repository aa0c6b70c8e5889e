/*
 * The drafts list response, in which a missing mail array deserializes to null.
 */
package com.meltarix.portal.android.mail.draftsync.network

import com.fasterxml.jackson.annotation.JsonProperty

data class MailMetaInfoResponse(
    @param:JsonProperty("mail") val mail: List<MailMetaInfo>?
)
