package com.meltarix.portal.cocosconfig.network

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The timeouts section, in milliseconds; 0 keeps the app's default.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class TimeoutJson(
    @param:JsonProperty("postAvise") val postAvise: Long = 0
)
