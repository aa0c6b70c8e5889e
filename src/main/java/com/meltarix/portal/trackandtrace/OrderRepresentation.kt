/*
 * An order as the Track & Trace views show it; provideShipments hands out its shipment list, so
 * callers can treat orders and bare shipment lists alike.
 */
package com.meltarix.portal.trackandtrace

data class OrderRepresentation(
    val orderId: String,
    val shopName: String?,
    val orderDescription: String?,
    val orderCreationTimestamp: Long,
    val orderModificationTimestamp: Long,
    val mailIds: List<String>,
    val shipments: List<ShipmentRepresentation>,
    val orderVisibility: Boolean
) : ShippableRepresentation {

    override fun provideShipments(): List<ShipmentRepresentation> = shipments
}
