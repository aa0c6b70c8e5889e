/*
 * Stands for a shippable with no shipments; its list is always empty.
 */
package com.meltarix.portal.trackandtrace

class EmptyOrderRepresentation : ShippableRepresentation {

    override fun provideShipments(): List<ShipmentRepresentation> = emptyList()
}
