/*
 * Jackson-mapped share settings for a share update body; under NON_NULL inclusion a null pin,
 * expiration or permission is left out of the JSON instead of being sent as null.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.builder.requestsmodel

import com.fasterxml.jackson.annotation.JsonAutoDetect
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.SharePermission
import java.io.Serializable

/**
 * Field visibility ANY lets Jackson read the backing fields directly.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
data class Share(
    @JsonProperty("pin") val pin: String? = null,
    @JsonProperty("expirationMillis") val expirationMillis: Long? = null,
    @JsonProperty("permission") val permission: SharePermission?
) : Serializable
