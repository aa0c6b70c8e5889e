package com.meltarix.portal.cocosconfig.network

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The "swipe2Upsell" section: whether the app turns it on.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Swipe2UpsellJson(
    @param:JsonProperty("enabled") val isEnabled: Boolean = false
)
