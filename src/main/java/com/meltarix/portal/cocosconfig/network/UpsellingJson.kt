package com.meltarix.portal.cocosconfig.network

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Read by UpsellingConfigBlock.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class UpsellingJson(@param:JsonProperty("url") val url: String? = null)
