package com.meltarix.portal.android.mail.trackandtrace

data class Shipment(
    val carrier: String?,
    val shipmentDescription: String?,
    val carrierSupported: Boolean,
    val carrierGenericUrl: String?,
    /**
     * Null while the carrier has reported nothing.
     */
    val trackingStatus: List<TrackingStatus>?
)
