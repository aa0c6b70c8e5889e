package com.meltarix.portal.trackandtrace

data class ShipmentRepresentation(
    val carrier: String?,
    val shipmentDescription: String?,
    val carrierSupported: Boolean,
    val carrierGenericUrl: String?,
    /**
     * The newest step, null without steps.
     */
    val currentTrackingStatus: TrackingStepRepresentation?,
    /**
     * Newest first; null when the carrier reported nothing.
     */
    val trackingStatuses: List<TrackingStepRepresentation>?
)
