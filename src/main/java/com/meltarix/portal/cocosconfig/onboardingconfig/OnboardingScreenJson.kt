package com.meltarix.portal.cocosconfig.onboardingconfig

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * One screen of the on-boarding wizard, asking for one permission (PermissionType).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class OnboardingScreenJson(
    @param:JsonProperty("description") val description: String?,
    @param:JsonProperty("title") val title: String?,
    @param:JsonProperty("showTestimonials") val showTestimonials: Boolean,
    @param:JsonProperty("skippable") val skippable: Boolean,
    @param:JsonProperty("showNewBadge") val showNewBadge: Boolean,
    @param:JsonProperty("permissionName") val permissionName: String?,
    @param:JsonProperty("position") val position: Int,
    @param:JsonProperty("type") val type: String?
)
