package com.meltarix.portal.android.mail.trackandtrace

import com.meltarix.portal.android.mail.trackandtrace.database.entities.states.TrackingState

import java.util.Date

/**
 * One step the carrier reported for a shipment.
 */
data class TrackingStatus(
    val carrierTimestamp: Date?,
    val carrierMessage: String?,
    val trackingState: TrackingState,
    val carrierTrackingLocation: String?,
    val carrierTrackingCountry: String?,
    val carrierTrackingUrl: String?,
    val estimatedDeliveryDate: Date?,
    val estimatedDeliveryTimeFrom: Date?,
    val estimatedDeliveryTimeTo: Date?
)
