/*
 * Converts track-and-trace domain objects into representation objects for display. Orders are
 * copied field by field, and each shipment goes through getShipmentRepresentation. That method
 * builds the tracking steps newest first, formats the estimated delivery date and times, and picks
 * the step with the latest carrier timestamp as the last step. convertOrderToRepresentationForMail
 * dispatches on the Shippable subtype and yields an order, a shipments-only wrapper or an empty
 * representation. The date and time formats are fetched once per converter and reused across
 * calls.
 */
package com.meltarix.portal.trackandtrace

import com.meltarix.portal.android.mail.trackandtrace.EmptyOrder
import com.meltarix.portal.android.mail.trackandtrace.Order
import com.meltarix.portal.android.mail.trackandtrace.Shipment
import com.meltarix.portal.android.mail.trackandtrace.Shipments
import com.meltarix.portal.android.mail.trackandtrace.Shippable
import com.meltarix.portal.helper.ConversionHelper

import java.util.ArrayList
import java.util.Date

class OrderConverter {
    /**
     * Taken from the ConversionHelper singleton when the converter is built and reused for every
     * tracking step in every call.
     */
    private val dateFormat = ConversionHelper.getInstance().dateFormat
    private val timeFormat = ConversionHelper.getInstance().timeFormat

    /**
     * Produces one representation per order in input order; an empty input list gives an empty
     * result.
     */
    fun convertOrderToViewRepresentation(orders: List<Order>): List<OrderRepresentation> {
        val orderList = ArrayList<OrderRepresentation>()

        for (order in orders) {
            val orderRepresentation = OrderRepresentation(
                order.orderId,
                order.shopName,
                order.orderDescription,
                order.orderCreationTimestamp,
                order.orderModificationTimestamp,
                order.mailIds,
                getShipmentRepresentation(order.shipments),
                order.orderVisibility
            )
            orderList.add(orderRepresentation)
        }
        return orderList
    }

    /**
     * Converts a shipment list in order into a list presized to the input size.
     */
    private fun getShipmentRepresentation(shipments: List<Shipment>): List<ShipmentRepresentation> {
        val shipmentRepresentations = ArrayList<ShipmentRepresentation>(shipments.size)
        for (shipment in shipments) {
            val shipmentRepresentation = getShipmentRepresentation(shipment)
            shipmentRepresentations.add(shipmentRepresentation)
        }
        return shipmentRepresentations
    }

    /**
     * Builds one shipment representation from the tracking steps and the last step derived from
     * them.
     */
    private fun getShipmentRepresentation(shipmentRepo: Shipment): ShipmentRepresentation {
        val trackingStepRepresentations = getTrackingRepresentationForShipment(shipmentRepo)

        // Latest step by carrier timestamp; steps without a timestamp count as the epoch.
        val lastTrackingStep: TrackingStepRepresentation? =
            trackingStepRepresentations?.maxByOrNull { it.carrierTimestamp ?: Date(0L) }

        // lastTrackingStep is null when the shipment's tracking status is null or empty.
        return ShipmentRepresentation(
            shipmentRepo.carrier,
            shipmentRepo.shipmentDescription,
            shipmentRepo.carrierSupported,
            shipmentRepo.carrierGenericUrl,
            lastTrackingStep,
            trackingStepRepresentations
        )

    }

    /**
     * Returns null rather than an empty list when trackingStatus is null; an empty status list
     * gives an empty list.
     */
    private fun getTrackingRepresentationForShipment(shipment: Shipment): List<TrackingStepRepresentation>? {
        var trackingStepRepresentations: ArrayList<TrackingStepRepresentation>? = null

        // Newest first, and steps without a timestamp sort last. For example, steps at 10:00, none
        // and 12:00 become 12:00, 10:00, none.
        val trackings = shipment.trackingStatus?.sortedByDescending { it.carrierTimestamp }

        if (trackings != null) {
            trackingStepRepresentations = ArrayList(trackings.size)
            for (tracking in trackings) {

                // Each estimate is formatted only if present and otherwise stays null; the date
                // uses dateFormat and both time bounds use timeFormat.
                var formattedEstimatedDeliveryDate: String? = null
                if (tracking.estimatedDeliveryDate != null) {
                    formattedEstimatedDeliveryDate = dateFormat.format(tracking.estimatedDeliveryDate)
                }
                var formattedEstimatedDeliveryTimeFrom: String? = null
                if (tracking.estimatedDeliveryTimeFrom != null) {
                    formattedEstimatedDeliveryTimeFrom =
                            timeFormat.format(tracking.estimatedDeliveryTimeFrom)
                }
                var formattedEstimatedDeliveryTimeTo: String? = null
                if (tracking.estimatedDeliveryTimeTo != null) {
                    formattedEstimatedDeliveryTimeTo = timeFormat.format(tracking.estimatedDeliveryTimeTo)
                }

                val trackingStepRepresentation = TrackingStepRepresentation(
                    tracking.carrierTimestamp, tracking.carrierMessage,
                    tracking.trackingState, tracking.carrierTrackingLocation,
                    tracking.carrierTrackingCountry, tracking.carrierTrackingUrl,
                    formattedEstimatedDeliveryDate, formattedEstimatedDeliveryTimeFrom,
                    formattedEstimatedDeliveryTimeTo
                )
                trackingStepRepresentations.add(trackingStepRepresentation)
            }
        }
        return trackingStepRepresentations
    }

    /**
     * Chooses the representation by the runtime subtype of the shippable: EmptyOrder, Order or
     * Shipments.
     */
    fun convertOrderToRepresentationForMail(shippable: Shippable): ShippableRepresentation {
        return when (shippable) {
            is EmptyOrder -> EmptyOrderRepresentation()
            is Order -> OrderRepresentation(
                shippable.orderId,
                shippable.shopName,
                shippable.orderDescription,
                shippable.orderCreationTimestamp,
                shippable.orderModificationTimestamp,
                shippable.mailIds,
                getShipmentRepresentation(shippable.shipments),
                shippable.orderVisibility
            )
            is Shipments -> {
                // Each shipment is converted exactly as for an order, and the original order of
                // the shipments is kept.
                val shipments = ArrayList<ShipmentRepresentation>(shippable.shipments.size)
                shippable.shipments.forEach {
                    shipments.add(getShipmentRepresentation(it))
                }
                ShipmentsOnlyRepresentation(shipments)
            }
            else -> EmptyOrderRepresentation()
        }
    }
}
