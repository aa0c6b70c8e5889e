package com.meltarix.portal.trackandtrace

import com.meltarix.portal.android.mail.trackandtrace.Order
import com.meltarix.portal.android.mail.trackandtrace.Shipment
import com.meltarix.portal.android.mail.trackandtrace.TrackingStatus
import com.meltarix.portal.android.mail.trackandtrace.database.entities.states.TrackingState
import com.meltarix.portal.android.mail.trackandtrace.network.TrackAndTraceV2Communicator
import com.meltarix.portal.android.mail.trackandtrace.network.responses.TrackingEvent
import java.text.SimpleDateFormat
import java.util.Locale
import com.meltarix.portal.android.mail.trackandtrace.network.responses.Order as OrderResponse
import com.meltarix.portal.android.mail.trackandtrace.network.responses.Shipment as ShipmentResponse

/**
 * The Track & Trace service's orders as OrderConverter takes them: each parcel with its carrier's
 * events as tracking steps. Runs the service's calls, so not on the main thread.
 */
class TrackAndTraceOrders(private val communicator: TrackAndTraceV2Communicator) {

    fun ofMail(mailUid: String): List<Order> {
        val answer = communicator.requestOrders(mailUid).body() ?: return emptyList()
        return answer.orders.map { order(it, answer.shipments) }
    }

    /**
     * The list of orders names only their parcels' ids; the parcels come with the order's mail.
     */
    fun withVisibility(visibilities: List<String>): List<Order> =
        communicator.requestOrders(visibilities.toMutableList()).body()?.orders.orEmpty().map { order ->
            order(order, order.mailUid?.let { communicator.requestOrders(it).body()?.shipments }.orEmpty())
        }

    private fun order(order: OrderResponse, shipments: List<ShipmentResponse>) = Order(order.orderId, order.merchant,
        order.description, order.created, order.changed, listOfNotNull(order.mailUid),
        shipments.filter { it.shipmentId in order.shipmentIds }.map { shipment(it) }, order.visibility == ACTIVE)

    private fun shipment(shipment: ShipmentResponse) = Shipment(shipment.carrier, shipment.description, shipment.carrier != null, shipment.carrierUrl,
        communicator.requestTrackingHistory(shipment.shipmentId).body()?.events?.map { step(it) })

    private fun step(event: TrackingEvent) = TrackingStatus(SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.ROOT).parse(event.time),
        event.message, STATES[event.status] ?: TrackingState(2, 4), event.location, null, event.trackingUrl, null, null, null)

    companion object {
        const val ACTIVE = "ACTIVE"
        const val ARCHIVED = "ARCHIVED"

        // the service's event names as the status indicator's stages and problems
        private val STATES = mapOf("ANNOUNCED" to TrackingState.INITIAL, "PICKED_UP" to TrackingState(2, 0),
            "IN_TRANSIT" to TrackingState(2, 0), "IN_DELIVERY" to TrackingState(3, 0), "NOT_AT_HOME" to TrackingState(3, 1),
            "DELIVERED" to TrackingState(4, 0))
    }
}
