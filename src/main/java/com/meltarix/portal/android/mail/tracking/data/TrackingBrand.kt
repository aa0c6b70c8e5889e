package com.meltarix.portal.android.mail.tracking.data

/**
 * The portal a tracked account belongs to, and where one portal has several, which of them.
 */
data class TrackingBrand(val name: String, val variant: String? = null)
