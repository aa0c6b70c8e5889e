/*
 * Lists the rights a share grants, with JSON names fixed by the annotations. The constructor
 * defaults give read-only access.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class SharePermission(
    @JsonProperty("readable") val readable: Boolean = true,
    @JsonProperty("writable") val writable: Boolean = false,
    @JsonProperty("deletable") val deletable: Boolean = false
) : Serializable
