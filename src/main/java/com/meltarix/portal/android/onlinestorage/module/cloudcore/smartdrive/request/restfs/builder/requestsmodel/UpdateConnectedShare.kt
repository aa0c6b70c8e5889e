package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.builder.requestsmodel

import com.fasterxml.jackson.annotation.JsonProperty
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.SharePermission
import java.io.Serializable

/**
 * A null expiration is written as null: with "shareExpirationMillis" among the update properties
 * it removes the expiration.
 */
data class UpdateConnectedShare(
    @JsonProperty("hasPin") val hasPin: Boolean,
    @JsonProperty("shareExpirationMillis") val shareExpirationMillis: Long?,
    @JsonProperty("shareName") val shareName: String,
    @JsonProperty("sharePermission") val sharePermission: SharePermission
) : Serializable
