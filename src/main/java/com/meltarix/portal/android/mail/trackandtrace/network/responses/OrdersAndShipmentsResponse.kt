package com.meltarix.portal.android.mail.trackandtrace.network.responses

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A parcel of an order, with what it holds, the carrier's last status and the carrier's tracking page of it.
 */
data class Shipment(
    @param:JsonProperty("shipmentId") val shipmentId: String,
    @param:JsonProperty("carrier") val carrier: String?,
    @param:JsonProperty("status") val status: String?,
    @param:JsonProperty("carrierUrl") val carrierUrl: String? = null,
    @param:JsonProperty("description") val description: String? = null
)

data class OrdersAndShipmentsResponse(
    @param:JsonProperty("orders") val orders: List<Order> = emptyList(),
    @param:JsonProperty("shipments") val shipments: List<Shipment> = emptyList()
)
