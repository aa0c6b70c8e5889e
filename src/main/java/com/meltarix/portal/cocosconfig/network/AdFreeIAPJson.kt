package com.meltarix.portal.cocosconfig.network

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Read by AdFreeIAPConfigBlock.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class AdFreeIAPJson(
        @param:JsonProperty("enabled") val enabled: Boolean = false,
        @param:JsonProperty("landingPageVariant") val landingPageVariant: String? = null
)
