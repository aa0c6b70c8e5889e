package com.meltarix.portal.cocosconfig.network

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The advertisement section: the Google ad in the inbox list and how long it may take to load.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class AdvertisementJson(
    @param:JsonProperty("googleInboxAd") val googleInboxAd: Boolean = false,
    @param:JsonProperty("inboxAdTimeout") val inboxAdTimeout: Long = 0
)
