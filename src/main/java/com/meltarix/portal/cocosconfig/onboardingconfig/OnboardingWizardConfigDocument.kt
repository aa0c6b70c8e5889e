package com.meltarix.portal.cocosconfig.onboardingconfig

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The on-boarding wizard's COCOS document: its screens and the name of this configuration.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class OnboardingWizardConfigDocument(
    @param:JsonProperty("screens") val screens: List<OnboardingScreenJson>?,
    @param:JsonProperty("configRefName") val configRefName: String?
)
