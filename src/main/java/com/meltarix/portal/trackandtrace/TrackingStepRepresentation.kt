package com.meltarix.portal.trackandtrace

import com.meltarix.portal.android.mail.trackandtrace.database.entities.states.TrackingState

import java.util.Date

/**
 * One carrier step, its estimated delivery already formatted for display.
 */
data class TrackingStepRepresentation(
    val carrierTimestamp: Date?,
    val carrierMessage: String?,
    val trackingState: TrackingState,
    val trackingLocation: String?,
    val trackingCountry: String?,
    val carrierTrackingUrl: String?,
    val estimatedDeliveryDate: String?,
    val estimatedDeliveryTimeFrom: String?,
    val estimatedDeliveryTimeTo: String?
)
