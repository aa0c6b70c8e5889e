package com.meltarix.portal.trackandtrace.views;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.meltarix.portal.trackandtrace.ShipmentRepresentation;
import com.meltarix.portal.trackandtrace.TrackingStepRepresentation;
import com.meltarix.portal.util.URLUtilWrapper;

import java.util.List;

/**
 * Which parts of a shipment the views show. A supported carrier with a reported step shows its
 * progress; an unsupported one only its logo and, in the header, its generic link.
 */
public class ShipmentVisibilityHelper {
    private static final int STAGE_DELIVERED = 4;

    private final ShipmentRepresentation shipment;
    private final URLUtilWrapper urlUtilWrapper;

    public ShipmentVisibilityHelper(@NonNull ShipmentRepresentation shipment, @NonNull URLUtilWrapper urlUtilWrapper) {
        this.shipment = shipment;
        this.urlUtilWrapper = urlUtilWrapper;
    }

    public boolean isGenerallyVisible() {
        return shipment.getCarrierSupported() && shipment.getCurrentTrackingStatus() != null;
    }

    public boolean isStatusIndicatorVisible() {
        return isGenerallyVisible();
    }

    public boolean isTrackingStatusVisible() {
        return isGenerallyVisible() && !TextUtils.isEmpty(shipment.getCurrentTrackingStatus().getCarrierMessage());
    }

    public boolean isStatusTextVisible() {
        return isTrackingStatusVisible();
    }

    /**
     * The info icon opens the history, so it needs steps to show.
     */
    public boolean isInfoImageVisible() {
        List<TrackingStepRepresentation> steps = shipment.getTrackingStatuses();
        return isGenerallyVisible() && steps != null && !steps.isEmpty();
    }

    /**
     * A delivered shipment has no delivery to estimate.
     */
    public boolean isEstimatedDeliveryDateVisible() {
        return isGenerallyVisible()
                && shipment.getCurrentTrackingStatus().getTrackingState().getStage() < STAGE_DELIVERED
                && !TextUtils.isEmpty(shipment.getCurrentTrackingStatus().getEstimatedDeliveryDate());
    }

    public boolean isLogoVisible() {
        return !TextUtils.isEmpty(shipment.getCarrier());
    }

    /**
     * The link below the progress of a supported carrier: the step's tracking URL, else the
     * generic one.
     */
    public boolean isLinkVisible() {
        return isGenerallyVisible() && urlUtilWrapper.isValidUrl(getLink());
    }

    /**
     * An unsupported carrier shows no progress, only its generic link.
     */
    public boolean isLinkInHeaderVisible() {
        return !shipment.getCarrierSupported() && urlUtilWrapper.isValidUrl(shipment.getCarrierGenericUrl());
    }

    private String getLink() {
        TrackingStepRepresentation current = shipment.getCurrentTrackingStatus();
        if (current != null && current.getCarrierTrackingUrl() != null) {
            return current.getCarrierTrackingUrl();
        }
        return shipment.getCarrierGenericUrl();
    }
}
