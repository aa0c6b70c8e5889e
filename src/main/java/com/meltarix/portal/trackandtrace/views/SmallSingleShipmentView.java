/*
 * Shows a compact, reusable status row for one shipment and can be created from code or from XML.
 * init inflates the layout and caches the child views. Callers then either show a placeholder text
 * with setEmptyShipment or bind data with setShipment. setShipment stores the carrier, link and
 * shop name for the click handler and applies helper-based visibilities. When there is a current
 * tracking step, it also fills in the status indicator, carrier message, delivery estimate, logo
 * and link. A carrier-link tap reports the stored values to the Callback, which must be set with
 * setCallback beforehand.
 */
package com.meltarix.portal.trackandtrace.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.picasso.Picasso;
import com.meltarix.portal.android.lib.string.StringUtils;
import com.meltarix.portal.android.mail.trackandtrace.database.entities.states.TrackingState;
import com.meltarix.portal.helper.ConversionHelper;
import com.meltarix.portal.trackandtrace.ShipmentRepresentation;
import com.meltarix.portal.trackandtrace.TrackingStepRepresentation;
import com.meltarix.portal.trackandtrace.views.status.SmallStatusIndicatorView;
import com.meltarix.portal.util.URLUtilWrapper;

import de.web.mobile.android.mail.R;

import java.text.DateFormat;

/**
 * View representing the current state of a dedicated shipment.
 *
 */
public class SmallSingleShipmentView extends FrameLayout {
    private final DateFormat dateFormat = ConversionHelper.getInstance().getDateFormat();
    private final DateFormat timeFormat = ConversionHelper.getInstance().getTimeFormat();

    private TextView shipmentDescription;
    private SmallStatusIndicatorView statusIndicatorView;
    private TextView currentTrackingStatus;
    private IconAppCompatTextView estimatedDeliveryDateTextView;
    private ImageView carrierLogo;
    private TextView carrierLinkTextView;
    /**
     * These three fields are set only by setShipment and read by onCarrierLinkClick. Before the
     * first binding they are null, so taps are ignored.
     */
    private String shipmentCarrierLink;
    private String shipmentCarrierText;
    private String shopName;
    private Callback callback;

    /**
     * See {@link View#View(Context)} for details.
     */
    public SmallSingleShipmentView(@NonNull final Context context) {
        super(context);
        init(context);
    }

    /**
     * See {@link View#View(Context, AttributeSet)} for details.
     */
    public SmallSingleShipmentView(@NonNull final Context context, @NonNull final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(@NonNull final Context context) {
        inflate(context, R.layout.track_and_trace_small_single_shipment_view, this);

        shipmentDescription = findViewById(R.id.small_single_shipment_order_desc);
        statusIndicatorView = findViewById(R.id.small_single_shipment_view_statusindicator);
        currentTrackingStatus = findViewById(R.id.small_single_shipment_view_current_status);
        estimatedDeliveryDateTextView = findViewById(R.id.estimated_delivery_date_text_view);
        carrierLogo = findViewById(R.id.carrier_logo);
        carrierLinkTextView = findViewById(R.id.carrier_link);
        // The listener is attached once here, and binding only changes the stored fields it reads.
        carrierLinkTextView.setOnClickListener((view) -> onCarrierLinkClick());
    }

    /**
     * Set a callback to receive interactions from the view.
     *
     * @param callback The callback.
     */
    public void setCallback(@NonNull final Callback callback) {
        // Replaces any earlier callback; taps before this call are dropped.
        this.callback = callback;
    }

    /**
     * Show a placeholder for the shipment. Used when no information is available to the shipment.
     *
     * @param textToDisplay Text to be displayed instead of the data.
     */
    public void setEmptyShipment(@NonNull final String textToDisplay) {

        // The stored link, carrier and shop name from an earlier binding are kept, but the link
        // view is hidden, so it cannot be tapped.
        statusIndicatorView.setVisibility(GONE);
        shipmentDescription.setText(textToDisplay);

        currentTrackingStatus.setVisibility(GONE);
        carrierLinkTextView.setVisibility(GONE);
        estimatedDeliveryDateTextView.setVisibility(GONE);
        // Cancels any logo load still running, so a late success cannot make the logo visible
        // again over the placeholder.
        Picasso.get().cancelRequest(carrierLogo);
        carrierLogo.setVisibility(GONE);
    }

    /**
     * Show the information of the given shipment.
     *
     * @param shipment The shipment.
     */
    public void setShipment(@NonNull final ShipmentRepresentation shipment, String shopName) {
        // Stored before anything else so the click handler and handleLogo can use them.
        shipmentCarrierText = shipment.getCarrier();
        shipmentCarrierLink = getCarrierLink(shipment);
        this.shopName = shopName;

        shipmentDescription.setText(shipment.getShipmentDescription());

        ShipmentVisibilityHelper shipmentVisibilityHelper = new ShipmentVisibilityHelper(shipment, new URLUtilWrapper());

        // Helper visibilities come first. With no current tracking step they are the only change
        // made, and the link view keeps its earlier visibility.
        handleVisibilities(shipmentVisibilityHelper);

        TrackingStepRepresentation currentTrackingStep = shipment.getCurrentTrackingStatus();
        if (currentTrackingStep != null) {
            TrackingState trackingState = currentTrackingStep.getTrackingState();

            handleGeneralVisibilities(shipmentVisibilityHelper, trackingState, currentTrackingStep);

            handleLogo(shipmentVisibilityHelper);

            handleCarrierLinkVisibility(shipment, shipmentVisibilityHelper, trackingState.getStatus(), trackingState.getStage());
        }
    }

    private void handleVisibilities(final ShipmentVisibilityHelper shipmentVisibilityHelper) {
        statusIndicatorView.setVisibility(shipmentVisibilityHelper.isStatusIndicatorVisible() ? VISIBLE : GONE);
        currentTrackingStatus.setVisibility(shipmentVisibilityHelper.isTrackingStatusVisible() ? VISIBLE : GONE);
        estimatedDeliveryDateTextView.setVisibility(shipmentVisibilityHelper.isEstimatedDeliveryDateVisible() ? VISIBLE : GONE);
        carrierLogo.setVisibility(shipmentVisibilityHelper.isLogoVisible() ? VISIBLE : GONE);
    }

    private void handleGeneralVisibilities(final ShipmentVisibilityHelper shipmentVisibilityHelper,
            final TrackingState trackingState,
            final TrackingStepRepresentation currentTrackingStep) {
        if (shipmentVisibilityHelper.isGenerallyVisible()) {
            // Runs only when the helper reports the shipment as generally visible. Otherwise the
            // texts keep the helper's visibilities and any earlier content.
            setStatusIndicatorView(trackingState.getStage(), trackingState.getStatus());

            setCurrentTrackingStatus(trackingState, currentTrackingStep.getCarrierMessage());

            setEstimatedDeliveryDateText(currentTrackingStep);
        }
    }

    private void handleLogo(final ShipmentVisibilityHelper shipmentVisibilityHelper) {
        if (shipmentVisibilityHelper.isLogoVisible()) {
            loadCarrierLogo(shipmentCarrierText);
        } else {
            Picasso.get().cancelRequest(carrierLogo);
            carrierLogo.setVisibility(GONE);
        }
    }

    private void handleCarrierLinkVisibility(final ShipmentRepresentation shipment,
            final ShipmentVisibilityHelper shipmentVisibilityHelper, final int trackingState,
            final int trackingStage) {
        if (shipmentVisibilityHelper.isLinkVisible() || shipmentVisibilityHelper.isLinkInHeaderVisible()) {
            handleCarrierLink(shipment, trackingState, trackingStage);
        } else {
            carrierLinkTextView.setVisibility(GONE);
        }
    }

    /**
     * Takes stage before status, matching setDeliveryStatus. It forces the indicator visible, even
     * if the helper hid it.
     */
    private void setStatusIndicatorView(final int trackingStage, final int trackingState) {
        statusIndicatorView.setDeliveryStatus(trackingStage, trackingState);

        statusIndicatorView.setVisibility(VISIBLE);
    }

    private void setCurrentTrackingStatus(@NonNull final TrackingState trackingState, @Nullable final String carrierMessage) {
        // Hidden when there is no message or when the state equals TrackingState.INITIAL, even if
        // a message exists.
        if (StringUtils.isEmpty(carrierMessage) || TrackingState.INITIAL.equals(trackingState)) {
            currentTrackingStatus.setVisibility(GONE);
        } else {
            currentTrackingStatus.setVisibility(VISIBLE);
            currentTrackingStatus.setText(carrierMessage);
        }
    }

    private void setEstimatedDeliveryDateText(@NonNull final TrackingStepRepresentation currentTrackingStep) {
        String estimateDeliveryDate = currentTrackingStep.getEstimatedDeliveryDate();

        // A null date leaves the helper's visibility unchanged, while an empty date hides the
        // view. As in ShipmentView, both times must be present for the full format; otherwise only
        // the date is shown.
        if (estimateDeliveryDate != null) {
            if (StringUtils.isEmpty(estimateDeliveryDate)) {
                estimatedDeliveryDateTextView.setVisibility(GONE);
            } else {
                estimatedDeliveryDateTextView.setVisibility(VISIBLE);
                String deliveryTimeBegin = currentTrackingStep.getEstimatedDeliveryTimeFrom();
                String deliveryTimeEnd = currentTrackingStep.getEstimatedDeliveryTimeTo();
                if (!StringUtils.isEmpty(deliveryTimeBegin) && !StringUtils.isEmpty(deliveryTimeEnd)) {
                    estimatedDeliveryDateTextView.setTextWithFirstWordBold(getContext()
                            .getString(R.string.track_and_trace_estimated_delivery_time_full, estimateDeliveryDate, deliveryTimeBegin, deliveryTimeEnd));
                } else {
                    estimatedDeliveryDateTextView.setTextWithFirstWordBold(getContext()
                            .getString(R.string.track_and_trace_estimated_delivery_time, estimateDeliveryDate));
                }
            }
        }
    }

    /**
     * name must be non-null because it is lowercased; it comes from the shipment's carrier. Unlike
     * ShipmentView, this load uses Picasso's default cache policy. Visibility follows the load
     * result.
     */
    private void loadCarrierLogo(final String name) {
        Picasso.get().load(getContext()
                .getString(R.string.track_and_trace_logo_url, name.toLowerCase())).into(carrierLogo, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                carrierLogo.setVisibility(VISIBLE);
            }

            @Override
            public void onError(final Exception e) {
                carrierLogo.setVisibility(GONE);
            }
        });
    }

    private void handleCarrierLink(@NonNull final ShipmentRepresentation shipment, int trackingState, int trackingStage){
        // The tag holds the link, but the click handler uses shipmentCarrierLink instead. Only
        // status 1 with stage 2 or 3 selects the not-at-home title.
        carrierLinkTextView.setTag(getCarrierLink(shipment));
        carrierLinkTextView.setVisibility(VISIBLE);
        if (trackingState == 1 && isInDeliveryOrShipping(trackingStage)) {
            carrierLinkTextView.setText(R.string.track_and_carrier_link_not_at_home_title);
        } else {
            carrierLinkTextView.setText(R.string.track_and_carrier_link_title);
        }
    }

    private void onCarrierLinkClick() {
        // Requires a callback plus a non-empty link and carrier; shopName may be null and is
        // passed as is.
        if (callback != null && !TextUtils.isEmpty(shipmentCarrierLink) && !TextUtils.isEmpty(shipmentCarrierText)) {
            callback.onCarrierLinkClick(shipmentCarrierLink, shipmentCarrierText, shopName);
        }
    }

    @Nullable
    private String getCarrierLink(@NonNull final ShipmentRepresentation shipment) {
        TrackingStepRepresentation currentTrackingStatus = shipment.getCurrentTrackingStatus();
        if (currentTrackingStatus != null && currentTrackingStatus.getCarrierTrackingUrl() != null) {
            return currentTrackingStatus.getCarrierTrackingUrl();
        } else {
            return shipment.getCarrierGenericUrl();
        }
    }

    private boolean isInDeliveryOrShipping(int trackingStage) {
        // Only stages 2 and 3 return true.
        return trackingStage == 2 || trackingStage == 3;
    }

    /**
     * Callback interface for clicks on the view.
     */
    public interface Callback {

        /**
         * Called when the carrier information section is clicked.
         *
         * @param carrierLink The link which was pressed.
         * @param carrierText The carrier text, e.g. DHL.
         */
        void onCarrierLinkClick(String carrierLink, String carrierText, String shopName);
    }

}
