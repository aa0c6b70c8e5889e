/*
 * Builds the detail card for one shipment, with a larger layout and a compact one chosen by the
 * small-view flag. The constructor stores the data and callback and then runs init, which inflates
 * the layout, caches the child views, tints the info icon and posts an enlarged touch area for it.
 * If there is a shipment, handleShipment asks a ShipmentVisibilityHelper which parts to show and
 * fills in the status, history, delivery estimate, carrier logo and carrier link. Taps on the info
 * icon fade the history list in or out and report each change to the Callback. Taps on the carrier
 * link pass the tracking URL and carrier name to the Callback.
 */
package com.meltarix.portal.trackandtrace.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.TouchDelegate;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.meltarix.portal.android.lib.string.StringUtils;
import com.meltarix.portal.android.mail.trackandtrace.database.entities.states.TrackingState;
import com.meltarix.portal.trackandtrace.ShipmentRepresentation;
import com.meltarix.portal.trackandtrace.TrackingStepRepresentation;
import com.meltarix.portal.trackandtrace.views.status.BaseStatusIndicatorView;
import com.meltarix.portal.util.URLUtilWrapper;

import de.web.mobile.android.mail.R;

import java.util.List;

import timber.log.Timber;

/**
 * View which represent one shipment detail.
 */
@SuppressLint("ViewConstructor")
public class ShipmentView extends FrameLayout {
    /**
     * Fade duration in milliseconds for showing and hiding the history list.
     */
    private static final int ANIMATION_DURATION = 250;

    /**
     * Supplies the shipment and the small-view and last-item flags; it is read again on clicks and
     * when animations start or end, not only while building the view.
     */
    private final ShipmentViewData shipmentViewData;

    private BaseStatusIndicatorView statusIndicatorView;
    private HistoryView historyView;
    private TextView statusTextView;
    private IconAppCompatTextView estimatedDeliveryDateTextView;
    private ImageView infoImageView;
    private TextView carrierLink;
    private TextView description;
    private ImageView carrierLogo;
    /**
     * Set to null by prepareLastItem, so every later use has to check for null.
     */
    private View separatorBottom;
    private View separator;
    /**
     * May be null; each call site checks before calling it.
     */
    private Callback callback;

    /**
     * Standard constructor.
     * @param context                               {@link Context}.
     * @param callback                              {@link Callback} for callback methods.
     * @param shipmentViewData                      {@link ShipmentViewData}.
     */
    public ShipmentView(@NonNull Context context, Callback callback, ShipmentViewData shipmentViewData) {
        super(context);

        this.shipmentViewData = shipmentViewData;
        this.callback = callback;

        // Runs last because init reads shipmentViewData, which has to be assigned first.
        init(context);
    }

    /**
     * The layout must be inflated before the tint and touch delegate steps, since both use
     * infoImageView found during inflation. With no shipment, the inflated layout stays as it is
     * but its click listeners are still attached.
     */
    void init(@NonNull final Context context) {
        if (shipmentViewData.isSmallView()) {
            inflateLayout(context, R.layout.track_and_trace_mail_detail_multi_view);
        } else {
            inflateLayout(context, R.layout.track_and_trace_mail_detail_single_view);
        }
        // tintImage mutates a wrapped copy of the drawable, so the tint does not spread to other
        // views that use the same drawable resource.
        tintImage(infoImageView, R.color.tnt_status_info_color);
        setInfoButtonTouchDelegate();

        ShipmentRepresentation currentShipment = shipmentViewData.getShipment();
        if (currentShipment == null) {
            Timber.d("For the unsupported carriers nothing shall be displayed");
            return;
        }
        handleShipment(currentShipment);
    }

    private void inflateLayout(final @NonNull Context context, final int layoutID) {
        // Attaches the layout directly to this FrameLayout, so the findViewById calls below search
        // the inflated children.
        inflate(context, layoutID, this);

        statusIndicatorView = findViewById(R.id.status_view);
        historyView = findViewById(R.id.history_view);
        statusTextView = findViewById(R.id.status_view_status);
        estimatedDeliveryDateTextView = findViewById(R.id.estimated_delivery_date_text_view);
        infoImageView = findViewById(R.id.info_image_view);
        description = findViewById(R.id.shipment_description);
        //optional view
        separatorBottom = findViewById(R.id.separator_bottom);
        separator = findViewById(R.id.separator);
        carrierLogo = findViewById(R.id.carrier_logo);
        carrierLink = findViewById(R.id.carrier_link);
        // The click handler works the URL out again from the shipment instead of reading the tag
        // that setUpCarrierLink stores.
        carrierLink.setOnClickListener((v) -> onCarrierLinkClicked());

        infoImageView.setOnClickListener((v) -> onInfoClicked());
    }

    private void setInfoButtonTouchDelegate() {
        // posted so the hit rect is read after layout
        post(() -> setTouchDelegate(getViewTouchDelegate(infoImageView)));
    }

    /**
     * Grows the view's hit rectangle by half the icon's size on each side. For example, a 24x24
     * icon with hit rect (100,10,124,34) gets (88,-2,136,46), a 48x48 target. The offsets come
     * from infoImageView even though the rectangle comes from the view argument. Before layout the
     * size is 0 and the area does not grow.
     */
    private TouchDelegate getViewTouchDelegate(View view) {
        final Rect bounds = new Rect();
        view.getHitRect(bounds);

        int verticalOffsetCorrection = infoImageView.getHeight() / 2;
        int horizontalOffsetCorrection = infoImageView.getWidth() / 2;
        bounds.top -= verticalOffsetCorrection;
        bounds.bottom += verticalOffsetCorrection;
        bounds.left -= horizontalOffsetCorrection;
        bounds.right += horizontalOffsetCorrection;

        return new TouchDelegate(bounds, view);
    }

    /**
     * trackingState stays null when there is no current tracking step, and handleCarrierLink then
     * hides the link.
     */
    private void handleShipment(ShipmentRepresentation shipment) {
        ShipmentVisibilityHelper shipmentVisibilityHelper = new ShipmentVisibilityHelper(shipment, new URLUtilWrapper());

        TrackingState trackingState = null;

        if (shipment.getCurrentTrackingStatus() != null) {
            trackingState = shipment.getCurrentTrackingStatus().getTrackingState();
            setCurrentCarrierMessage(shipment);
            statusIndicatorView.setDeliveryStatus(trackingState.getStage(), trackingState.getStatus());
            setupHistoryView(shipment.getTrackingStatuses());
        }

        // Called even without a current step; the method checks for null itself and hides the
        // date.
        handleEstimatedDeliveryDateText(shipmentVisibilityHelper, shipment.getCurrentTrackingStatus());

        handleCarrierLogo(shipment, shipmentVisibilityHelper);

        handleCarrierLink(shipment, shipmentVisibilityHelper, trackingState);

        //visibilities
        statusIndicatorView.setVisibility(shipmentVisibilityHelper.isStatusIndicatorVisible() ? VISIBLE : GONE);

        infoImageView.setVisibility(shipmentVisibilityHelper.isInfoImageVisible() ? VISIBLE : GONE);
        statusTextView.setVisibility(shipmentVisibilityHelper.isStatusTextVisible() ? VISIBLE : GONE);

        // goneTopMargin is the ConstraintLayout margin used when the view the separator's top is
        // constrained to is GONE. The cast requires the separator's parent to be a
        // ConstraintLayout in both layouts.
        ConstraintLayout.LayoutParams params  = (ConstraintLayout.LayoutParams) separator.getLayoutParams();
        params.goneTopMargin = (int) getResources().getDimension(R.dimen.track_and_trace_multi_view_separator_gone_margin_top);

        if (shipmentViewData.isLastItem()) {
            prepareLastItem();
        }

        // Only the compact layout shows the description, and even there the view may be missing,
        // hence the null check.
        if (shipmentViewData.isSmallView()) {
            if (description != null) {
                description.setText(shipment.getShipmentDescription());
            }
        }
    }

    /**
     * When shown, the logo becomes visible only after Picasso loads it successfully.
     */
    private void handleCarrierLogo(final ShipmentRepresentation shipment, final ShipmentVisibilityHelper helper) {
        if (helper.isLogoVisible()) {
            setUpCarrierLogo(shipment.getCarrier());
        } else {
            carrierLogo.setVisibility(GONE);
        }
    }

    private void handleCarrierLink(final ShipmentRepresentation shipment, final ShipmentVisibilityHelper helper,
            final TrackingState trackingState) {
        // The link needs both the helper's approval and a tracking state, since its title depends
        // on that state's status and stage; otherwise it is hidden.
        if (helper.isLinkVisible() || helper.isLinkInHeaderVisible()) {
            if (trackingState != null) {
                setUpCarrierLink(getCarrierLink(shipment), trackingState.getStatus(), trackingState.getStage());
                return;
            }
        }
        carrierLink.setVisibility(GONE);
    }

    /**
     * With a null carrier nothing is loaded and the logo keeps its inflated visibility. The
     * lowercased carrier name is formatted into the logo URL string resource.
     */
    private void setUpCarrierLogo(final String carrier) {
        if (carrier != null) {
            RequestCreator requestCreator = Picasso.get().load(getContext()
                    .getString(R.string.track_and_trace_logo_url, carrier.toLowerCase()));
            // NO_CACHE and NO_STORE skip reading and writing Picasso's HTTP disk cache, so every
            // bind fetches the logo from the network again.
            requestCreator.networkPolicy(NetworkPolicy.NO_STORE, NetworkPolicy.NO_CACHE);
            requestCreator.into(carrierLogo, new com.squareup.picasso.Callback() {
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
    }

    /**
     * Only status 1 combined with stage 2 or 3 selects the not-at-home title. For example, status
     * 1 with stage 4, or status 0 with stage 2, gets the standard title.
     */
    private void setUpCarrierLink(final String carrierLinkText, final int state, final int stage) {
        carrierLink.setTag(carrierLinkText);
        carrierLink.setVisibility(VISIBLE);
        if (state == 1 && isInDeliveryOrShipping(stage)) {
            carrierLink.setText(R.string.track_and_carrier_link_not_at_home_title);
        } else {
            carrierLink.setText(R.string.track_and_carrier_link_title);
        }
    }

    private void handleEstimatedDeliveryDateText(final ShipmentVisibilityHelper helper, final TrackingStepRepresentation currentTrackingStatus) {
        // All three must hold: a current step, a non-empty date and the helper's approval. The
        // text is set only in that case, and visibility is set either way.
        boolean isEstimatedDeliveryDateVisible = currentTrackingStatus != null
                && !TextUtils.isEmpty(currentTrackingStatus.getEstimatedDeliveryDate())
                && helper.isEstimatedDeliveryDateVisible();
        if (isEstimatedDeliveryDateVisible) {
            String estimatedDeliveryText = getEstimatedDeliveryDateText(currentTrackingStatus);
            estimatedDeliveryDateTextView.setTextWithFirstWordBold(estimatedDeliveryText);
        }
        estimatedDeliveryDateTextView.setVisibility(isEstimatedDeliveryDateVisible ? VISIBLE : GONE);
    }

    private String getEstimatedDeliveryDateText(final TrackingStepRepresentation currentTrackingStatus) {
        String date = currentTrackingStatus.getEstimatedDeliveryDate();
        String timeFrom = currentTrackingStatus.getEstimatedDeliveryTimeFrom();
        String timeTo = currentTrackingStatus.getEstimatedDeliveryTimeTo();

        // The full format needs both times. With timeFrom "10:00" and an empty timeTo, only the
        // date is shown.
        if (!StringUtils.isEmpty(timeFrom) && !StringUtils.isEmpty(timeTo)) {
            return getContext()
                    .getString(R.string.track_and_trace_estimated_delivery_time_full, date, timeFrom, timeTo);
        } else {
            return getContext()
                    .getString(R.string.track_and_trace_estimated_delivery_time, date);
        }
    }

    /**
     * removeViewInLayout removes the view without asking for a new layout. Setting the field to
     * null makes setVisibilityForHistoryView skip the view from then on.
     */
    private void prepareLastItem() {
        // the last item shows no bottom separator
        removeViewInLayout(separatorBottom);
        separatorBottom = null;
    }

    private void setupHistoryView(final List<TrackingStepRepresentation> dataSource) {
        if (dataSource != null && dataSource.size() > 0) {
            historyView.setHistorySteps(dataSource);
        } else {
            infoImageView.setVisibility(GONE);
        }
    }

    /**
     * Only ever makes the text visible; an empty message leaves it as it was.
     */
    private void setCurrentCarrierMessage(final ShipmentRepresentation shipment) {
        if (shipment.getCurrentTrackingStatus() != null) {
            String message = shipment.getCurrentTrackingStatus().getCarrierMessage();
            if (!TextUtils.isEmpty(message)) {
                statusTextView.setVisibility(VISIBLE);
                statusTextView.setText(message);
            }
        }
    }

    /**
     * Reads the shipment again on each click. The URL passed on can be null when the step has no
     * tracking URL and there is no generic URL.
     */
    void onCarrierLinkClicked() {
        ShipmentRepresentation shipment = shipmentViewData.getShipment();
        if (callback != null && shipment != null) {
            String urlString = getCarrierLink(shipment);
            callback.onCarrierLinkClicked(urlString, shipment.getCarrier());
        }
    }

    /**
     * Prefers the current step's tracking URL and falls back to the shipment's generic carrier
     * URL.
     */
    @Nullable
    private String getCarrierLink(@NonNull final ShipmentRepresentation shipment) {
        TrackingStepRepresentation currentTrackingStatus = shipment.getCurrentTrackingStatus();
        if (currentTrackingStatus != null && currentTrackingStatus.getCarrierTrackingUrl() != null) {
            return currentTrackingStatus.getCarrierTrackingUrl();
        } else {
            return shipment.getCarrierGenericUrl();
        }
    }

    void onInfoClicked() {
        // Taps are ignored until the callback reports that the remote request has finished. With
        // no callback, taps do nothing.
        if (callback != null && callback.isRemoteRequestFinished()) {
            toggleHistoryViewVisibility();
        }
    }

    private void toggleHistoryViewVisibility() {
        // The choice depends on visibility, not alpha; the view stays VISIBLE until a fade-out
        // ends.
        if (historyView.getVisibility() == VISIBLE) {
            hideHistoryView();
        } else {
            showHistoryView();
        }
    }

    /**
     * The view fades to alpha 0 and becomes GONE only when the animation ends. In the larger
     * layout the separator becomes INVISIBLE, so it keeps its space. The callback is told right
     * away, not after the fade.
     */
    public void hideHistoryView() {
        historyView.animate()
                .alpha(0f)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(ANIMATION_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        if (!shipmentViewData.isSmallView()) {
                            separator.setVisibility(INVISIBLE);
                        }
                        setVisibilityForHistoryView(GONE);
                    }
                });

        if (callback != null) {
            callback.onHideHistoryViewPressed(this);
        }
    }

    /**
     * Visibility is set when the animation starts so the fade-in can be seen. A view left at alpha
     * 0 by an earlier hide fades back to 1.
     */
    public void showHistoryView() {
        historyView.animate()
                .alpha(1f)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(ANIMATION_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(final Animator animation) {
                        if (!shipmentViewData.isSmallView()) {
                            separator.setVisibility(VISIBLE);
                        }
                        setVisibilityForHistoryView(VISIBLE);
                    }
                });

        if (callback != null) {
            callback.onShowHistoryViewPressed(this, shipmentViewData);
        }
    }

    /**
     * Keeps the bottom separator in step with the history list, unless prepareLastItem removed it.
     */
    private void setVisibilityForHistoryView(final int visibility) {
        historyView.setVisibility(visibility);

        if (separatorBottom != null) {
            separatorBottom.setVisibility(visibility);
        }
    }

    private boolean isInDeliveryOrShipping(int trackingStage) {
        // Only stages 2 and 3 count; any other stage value returns false.
        return trackingStage == 2 || trackingStage == 3;
    }

    private void tintImage(final @NonNull ImageView imageView, final int colorId) {
        // Requires the image view to already have a drawable.
        Drawable drawable = DrawableCompat.wrap(imageView.getDrawable()).mutate();
        DrawableCompat.setTint(drawable, ContextCompat.getColor(getContext(), colorId));
        imageView.setImageDrawable(drawable);
    }

    /**
     * Callback for shipment view actions.
     */
    public interface Callback {
        /**
         * Is called when the carrier link has been clicked.
         *
         * @param uri     {@link String}
         * @param carrier {@link String}
         */
        void onCarrierLinkClicked(String uri, String carrier);

        /**
         * Is called when a history should be shown.
         *  @param shipmentView      {@link ShipmentView}.
         * @param shipmentViewData {@link ShipmentViewData}.
         */
        void onShowHistoryViewPressed(ShipmentView shipmentView, ShipmentViewData shipmentViewData);

        /**
         * Is called when the existing history should be hidden.
         * @param shipmentView                          {@link ShipmentView}.
         */
        void onHideHistoryViewPressed(ShipmentView shipmentView);

        /**
         * Is called when the getting shipment via CS web service request has finished.
         * @return {@code true/false}.
         */
        boolean isRemoteRequestFinished();
    }

}
