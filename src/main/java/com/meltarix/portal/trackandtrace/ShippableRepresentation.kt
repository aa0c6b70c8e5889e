package com.meltarix.portal.trackandtrace

/**
 * What the Track & Trace views show for a mail or an order.
 */
interface ShippableRepresentation {
    fun provideShipments(): List<ShipmentRepresentation>
}
