/*
 * Holds the JSON body for a share update: an optional Share applied under "update" and a required
 * array of strings under "remove". A null update is omitted from the JSON by NON_NULL inclusion.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.builder.requestsmodel

import com.fasterxml.jackson.annotation.JsonAutoDetect
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
data class UpdateShareRequestBody(
    @JsonProperty("update") val update: Share? = null,
    @JsonProperty("remove") val remove: Array<String>
) : Serializable {

    // The array is compared by content, not by reference.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UpdateShareRequestBody) return false

        if (update != other.update) return false
        if (!remove.contentEquals(other.remove)) return false

        return true
    }

    override fun hashCode(): Int {
        // Mirrors equals: a null update adds 0, so two bodies with null update and equal remove
        // contents hash alike.
        return (update?.hashCode() ?: 0) * 31 + remove.contentHashCode()
    }
}
