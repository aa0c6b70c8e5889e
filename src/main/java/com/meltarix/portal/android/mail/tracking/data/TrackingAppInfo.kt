/*
 * Holds the app-wide facts that the host hands to tracking. Tracker's pixel labels read
 * versionNameAndCode and isOptedOut from it.
 */
package com.meltarix.portal.android.mail.tracking.data

data class TrackingAppInfo(
    val hasAccounts: Boolean,
    val appBrand: Int,
    val versionCode: Int,
    val versionNameAndCode: String,
    val useReachTracking: Boolean,
    val debugTrackingToasts: Boolean,
    val advertisingId: String,
    val isOptedOut: Boolean,
    val iolSessionType: IOLSessionType
)
