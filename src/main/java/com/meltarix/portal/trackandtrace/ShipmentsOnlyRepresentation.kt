/*
 * Bare shipments, offered through the same provideShipments call as orders.
 */
package com.meltarix.portal.trackandtrace

data class ShipmentsOnlyRepresentation(val shipments: List<ShipmentRepresentation>) : ShippableRepresentation {

    override fun provideShipments(): List<ShipmentRepresentation> = shipments
}
