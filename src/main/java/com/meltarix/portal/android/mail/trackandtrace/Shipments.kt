package com.meltarix.portal.android.mail.trackandtrace

/**
 * Shipments found in a mail that belongs to no known order.
 */
data class Shipments(val shipments: List<Shipment>) : Shippable
