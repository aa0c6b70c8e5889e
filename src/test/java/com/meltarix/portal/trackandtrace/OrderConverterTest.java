/*
 * Checks the two entry points of OrderConverter. convertOrderToViewRepresentation maps orders to
 * OrderRepresentation objects whose shipments list tracking steps newest first, with the newest as
 * the current step. Its estimated date and times are formatted with the default medium date and
 * short time formats. convertOrderToRepresentationForMail picks a representation by the kind of
 * shippable: Shipments gives ShipmentsOnlyRepresentation, EmptyOrder gives
 * EmptyOrderRepresentation, and Order gives OrderRepresentation. Any other Shippable gives a
 * representation with no shipments.
 */
package com.meltarix.portal.trackandtrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.meltarix.portal.android.mail.trackandtrace.EmptyOrder;
import com.meltarix.portal.android.mail.trackandtrace.Order;
import com.meltarix.portal.android.mail.trackandtrace.Shipment;
import com.meltarix.portal.android.mail.trackandtrace.Shipments;
import com.meltarix.portal.android.mail.trackandtrace.TrackingStatus;
import com.meltarix.portal.android.mail.trackandtrace.database.entities.states.TrackingState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

// the app's conversion helper comes from the running application
@RunWith(RobolectricTestRunner.class)
public class OrderConverterTest {

    /**
     * A null time gives a status without a date. Every step shares the same location, a country,
     * and an estimated date 365 days after the epoch (86,400,000 ms per day). It also shares a
     * time-from of 36,000,000 ms, ten hours after the epoch, with time-to left null.
     */
    static TrackingStatus step(Long time, String message, int stage) {
        return new TrackingStatus(time == null ? null : new Date(time), message, new TrackingState(stage, 0),
                "Berlin", "DE", null, new Date(86_400_000L * 365), new Date(36_000_000L), null);
    }

    @Test
    public void anOrderBecomesItsShipmentsWithStepsNewestFirstAndFormattedEstimates() {
        // Steps are given out of order: 1000 ms, undated, 3000 ms, 2000 ms. The expected order is
        // 3000, 2000, 1000 and then the undated step, so a step without a time sorts last.
        Shipment shipment = new Shipment("DHL", "Shoes", true, "https://carrier.example/track", Arrays.asList(
                step(1_000L, "picked up", 2), step(null, "announced", 1), step(3_000L, "in delivery", 3), step(2_000L, "sorted", 2)));
        Order order = new Order("o-1", "Shop", "Two shoes", 10L, 20L, Collections.singletonList("m-1"),
                Collections.singletonList(shipment), true);

        List<OrderRepresentation> orders = new OrderConverter().convertOrderToViewRepresentation(Collections.singletonList(order));

        assertEquals(1, orders.size());
        OrderRepresentation representation = orders.get(0);
        assertEquals("o-1", representation.getOrderId());
        assertEquals(Collections.singletonList("m-1"), representation.getMailIds());
        ShipmentRepresentation converted = representation.provideShipments().get(0);
        assertEquals("Shoes", converted.getShipmentDescription());
        List<TrackingStepRepresentation> steps = converted.getTrackingStatuses();
        assertEquals(Arrays.asList("in delivery", "sorted", "picked up", "announced"),
                Arrays.asList(steps.get(0).getCarrierMessage(), steps.get(1).getCarrierMessage(),
                        steps.get(2).getCarrierMessage(), steps.get(3).getCarrierMessage()));
        // The current status is the newest dated step, the first in the sorted list.
        assertEquals("in delivery", converted.getCurrentTrackingStatus().getCarrierMessage());
        TrackingStepRepresentation current = converted.getCurrentTrackingStatus();
        assertEquals("Berlin", current.getTrackingLocation());
        assertEquals("DE", current.getTrackingCountry());
        // Formatting uses the default locale's DateFormat, so the expected strings are built the
        // same way and not hard-coded.
        assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(86_400_000L * 365)), current.getEstimatedDeliveryDate());
        assertEquals(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(36_000_000L)), current.getEstimatedDeliveryTimeFrom());
        // A null time-to stays null instead of being formatted.
        assertNull(current.getEstimatedDeliveryTimeTo());
    }

    @Test
    public void aMailsShippableChoosesItsRepresentation() {
        OrderConverter converter = new OrderConverter();
        // A shipment with null tracking statuses, used both on its own and inside an order.
        Shipment silent = new Shipment("GLS", null, false, null, null);

        ShippableRepresentation loose = converter.convertOrderToRepresentationForMail(
                new Shipments(Arrays.asList(silent, new Shipment("DPD", null, true, null, Collections.emptyList()))));

        assertTrue(loose instanceof ShipmentsOnlyRepresentation);
        assertEquals("GLS", loose.provideShipments().get(0).getCarrier());
        // Null statuses stay null and leave no current status, while an empty list stays an empty
        // list.
        assertNull(loose.provideShipments().get(0).getTrackingStatuses());
        assertNull(loose.provideShipments().get(0).getCurrentTrackingStatus());
        assertEquals(Collections.emptyList(), loose.provideShipments().get(1).getTrackingStatuses());
        assertTrue(converter.convertOrderToRepresentationForMail(EmptyOrder.INSTANCE) instanceof EmptyOrderRepresentation);
        // An anonymous Shippable that is none of the known kinds must yield a representation with
        // an empty shipments list.
        assertTrue(converter.convertOrderToRepresentationForMail(new com.meltarix.portal.android.mail.trackandtrace.Shippable() {
        }).provideShipments().isEmpty());
        assertTrue(converter.convertOrderToRepresentationForMail(new Order("o-2", null, null, 0L, 0L,
                Collections.emptyList(), Collections.singletonList(silent), false)) instanceof OrderRepresentation);
    }
}
