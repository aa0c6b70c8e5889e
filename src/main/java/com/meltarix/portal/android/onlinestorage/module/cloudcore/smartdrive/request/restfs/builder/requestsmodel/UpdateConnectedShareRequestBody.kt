/*
 * Wraps an UpdateConnectedShare together with the names of the properties the update touches, as
 * the JSON body Jackson writes.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.builder.requestsmodel

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * updateProperties names the properties to clear (set to their null value) beside the ones given.
 */
data class UpdateConnectedShareRequestBody(
    @JsonProperty("connectedShare") val connectedShare: UpdateConnectedShare,
    @JsonProperty("updateProperties") val updateProperties: Array<String>
) : Serializable {

    /**
     * The array is compared by content, because a data class compares array fields by identity.
     * Two bodies that list the same names in the same order are equal.
     */
    override fun equals(other: Any?): Boolean =
        other is UpdateConnectedShareRequestBody && connectedShare == other.connectedShare &&
            updateProperties.contentEquals(other.updateProperties)

    /**
     * 31 times the share's hash plus the array's content hash, so equal bodies hash alike.
     */
    override fun hashCode(): Int = connectedShare.hashCode() * 31 + updateProperties.contentHashCode()
}
