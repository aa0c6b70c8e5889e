/*
 * Carries the permissionPlayOut configuration section: an enable switch and two long values, which
 * default to off and zero.
 */
package com.meltarix.portal.cocosconfig.network

import com.fasterxml.jackson.annotation.JsonProperty

data class PermissionPlayOutJson(
    @param:JsonProperty("enabled") val isEnabled: Boolean = false,
    @param:JsonProperty("check_interval") val checkInterval: Long = 0,
    @param:JsonProperty("close_action_timer") val closeActionTimer: Long = 0
)
