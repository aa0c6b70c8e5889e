/*
 * Holds the tracked account's name, uuid, push use, MobSI profile, brand and test group.
 */
package com.meltarix.portal.android.mail.tracking.data

data class TrackingAccountInfo(
    val name: String?,
    val uuid: String,
    val isUsingPush: Boolean,
    val mobsiProfile: MobsiProfile,
    val brand: TrackingBrand,
    val testgroup: String
)
