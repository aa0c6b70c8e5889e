/*
 * Holds on/off feature flags read from the features section of the configuration JSON.
 */
package com.meltarix.portal.cocosconfig.network

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Three JSON keys differ from their property names. The Kotlin defaults make newCompose true and
 * the other flags false.
 */
data class FeaturesJson(
    @param:JsonProperty("newCompose") val newComposeEnabled: Boolean = true,
    @param:JsonProperty("attachmentPreview") val attachmentPreview: Boolean = false,
    @param:JsonProperty("postAvise") val postAviseEnabled: Boolean = false,
    @param:JsonProperty("newDraftSync") val newDraftSyncEnabled: Boolean = false
)
