/*
 * Jackson binds a shipment's tracking history through the constructors named by @JsonProperty: the
 * shipment id plus its list of events.
 */
package com.meltarix.portal.android.mail.trackandtrace.network.responses

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The time and status stay raw strings here; nothing parses them into dates or a TrackingState.
 */
data class TrackingEvent(
    @param:JsonProperty("time") val time: String,
    @param:JsonProperty("status") val status: String,
    @param:JsonProperty("location") val location: String?,
    @param:JsonProperty("message") val message: String? = null,
    @param:JsonProperty("trackingUrl") val trackingUrl: String? = null
)

/**
 * A parcel's way so far, oldest event first.
 */
data class TrackingHistoryResponse(
    @param:JsonProperty("shipmentId") val shipmentId: String,
    @param:JsonProperty("events") val events: List<TrackingEvent> = emptyList()
)
