/*
 * Request body Jackson writes when a connected share is created. Each property goes out under the
 * key in its annotation, and the class is Serializable as a whole.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.builder.requestsmodel

import com.fasterxml.jackson.annotation.JsonProperty
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.SharePermission
import java.io.Serializable

/**
 * Both millisecond timestamps are nullable Longs; every other field must be given.
 */
data class CreateConnectedSharesRequestBody(
    @JsonProperty("ownerName") val ownerName: String,
    @JsonProperty("name") val name: String,
    @JsonProperty("resourceType") val resourceType: String,
    @JsonProperty("hasPin") val hasPin: Boolean,
    @JsonProperty("permission") val permission: SharePermission,
    @JsonProperty("shareExpirationMillis") val shareExpirationMillis: Long?,
    @JsonProperty("shareCreationMillis") val shareCreationMillis: Long?
) : Serializable
