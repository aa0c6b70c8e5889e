package com.meltarix.portal.cocosconfig.network

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The "crashTracking" section: whether the app turns it on.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class CrashTrackingJson(
    @param:JsonProperty("enabled") val isEnabled: Boolean = false
)
