package com.meltarix.portal.trackandtrace.views;

import androidx.annotation.Nullable;

import com.meltarix.portal.trackandtrace.ShipmentRepresentation;

/**
 * One shipment as a list of shipment views shows it: small in a list of several, full when alone.
 */
public class ShipmentViewData {
    private final ShipmentRepresentation shipment;
    private final boolean smallView;
    private final boolean lastItem;

    public ShipmentViewData(@Nullable ShipmentRepresentation shipment, boolean smallView, boolean lastItem) {
        this.shipment = shipment;
        this.smallView = smallView;
        this.lastItem = lastItem;
    }

    @Nullable
    public ShipmentRepresentation getShipment() {
        return shipment;
    }

    public boolean isSmallView() {
        return smallView;
    }

    public boolean isLastItem() {
        return lastItem;
    }
}
