package com.meltarix.portal.android.mail.tracking.data

/**
 * The MobSI demographics of the tracked account.
 */
data class MobsiProfile(
    val hashedAccountId: String?,
    val genderShort: String,
    val age: Int,
    val countryIso: String,
    val zipCode: String?,
    val registeredSince: String?,
    val tgpOptOut: Int,
    val optedOut: Boolean
)
