package com.meltarix.portal.android.mail.trackandtrace.network.responses

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * An order found in a mail, and whether the user archived it (visibility ACTIVE or ARCHIVED).
 */
data class Order(
    @param:JsonProperty("orderId") val orderId: String,
    @param:JsonProperty("mailUid") val mailUid: String?,
    @param:JsonProperty("merchant") val merchant: String?,
    @param:JsonProperty("visibility") val visibility: String,
    @param:JsonProperty("shipmentIds") val shipmentIds: List<String> = emptyList(),
    @param:JsonProperty("description") val description: String? = null,
    // creation and last change, in milliseconds
    @param:JsonProperty("created") val created: Long = 0,
    @param:JsonProperty("changed") val changed: Long = 0
)

data class OrdersWithShipmentsListResponse(
    @param:JsonProperty("orders") val orders: List<Order> = emptyList()
)
