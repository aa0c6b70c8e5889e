/*
 * Base view for a tracking progress bar of four status items joined by three connector lines.
 * bindViews looks up the seven child views by id, and setDeliveryStatus then marks each item
 * finished, in progress or initial, colors the connectors and may overlay a problem state. A
 * symbols-enabled flag comes from XML attributes, survives configuration changes through a
 * saved-state Bundle, and reaches the items only through onLayoutBound, which needs bindViews to
 * have run first.
 */
package com.meltarix.portal.trackandtrace.views.status;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.meltarix.portal.mail.R;

public abstract class BaseStatusIndicatorView extends LinearLayout {

    /**
     * Bundle keys for the wrapped parent state and the symbols flag; renaming either stops state
     * saved under the old key from being restored.
     */
    public static final String STATE_SUPER = "state-super";
    public static final String STATE_STATUS_SYMBOLS_ENABLED = "status-symbols-enabled";

    private BaseStatusIndicatorItem statusOrderedView;
    private BaseStatusIndicatorItem statusOnRoadView;
    private BaseStatusIndicatorItem statusDeliverView;
    private BaseStatusIndicatorItem statusSubmittedView;

    private View statusOnRoadLineView;
    private View statusDeliverLineView;
    private View statusSubmittedLineView;

    /**
     * Stays true unless an XML attribute or a saved state overrides it.
     */
    private boolean areStatusSymbolsEnabled = true;

    public BaseStatusIndicatorView(Context context) {
        super(context);
    }

    public BaseStatusIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeXml(context, attrs);
    }

    public BaseStatusIndicatorView(Context context, AttributeSet attrs, int defStyleAtt) {
        super(context, attrs, defStyleAtt);
        initializeXml(context, attrs);
    }

    public BaseStatusIndicatorView(Context context, AttributeSet attrs, int defStyleAtt, int defStyleRes) {
        super(context, attrs, defStyleAtt, defStyleRes);
        initializeXml(context, attrs);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The parent's state is nested inside a Bundle so the flag travels with it;
        // onRestoreInstanceState unwraps the same two keys.
        Bundle bundle = new Bundle();
        Parcelable superState = super.onSaveInstanceState();
        bundle.putParcelable(STATE_SUPER, superState);
        bundle.putBoolean(STATE_STATUS_SYMBOLS_ENABLED, areStatusSymbolsEnabled);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // A state that is not a Bundle goes to the parent unchanged. Restoring only updates the
        // field, and the items see the value only once onLayoutBound runs again.
        Parcelable parcelable = state;
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            areStatusSymbolsEnabled = bundle.getBoolean(STATE_STATUS_SYMBOLS_ENABLED, true);
            parcelable = bundle.getParcelable(STATE_SUPER);
        }
        super.onRestoreInstanceState(parcelable);
    }

    private void initializeXml(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.getTheme()
                    .obtainStyledAttributes(attrs, R.styleable.TrackingStatusView, 0, 0);
            try {
                // Reads index 0 of the TrackingStatusView styleable, with true when it is absent;
                // recycling in finally releases the TypedArray even if the read throws.
                areStatusSymbolsEnabled = typedArray.getBoolean(0, true);
            } finally {
                typedArray.recycle();
            }
        }
        bindViews();
    }

    /**
     * The later methods use these fields without null checks, so the hierarchy must contain all
     * seven ids before setDeliveryStatus or onLayoutBound is called.
     */
    void bindViews() {
        statusOrderedView = findViewById(de.web.mobile.android.mail.R.id.status_ordered);
        statusOnRoadLineView = findViewById(de.web.mobile.android.mail.R.id.status_on_road_line);
        statusOnRoadView = findViewById(de.web.mobile.android.mail.R.id.status_on_road);
        statusDeliverLineView = findViewById(de.web.mobile.android.mail.R.id.status_deliver_line);
        statusDeliverView = findViewById(de.web.mobile.android.mail.R.id.status_deliver);
        statusSubmittedLineView = findViewById(de.web.mobile.android.mail.R.id.status_submitted_line);
        statusSubmittedView = findViewById(de.web.mobile.android.mail.R.id.status_submitted);
    }

    /**
     * Each status from 1 to 3 puts one more item in progress: earlier items are finished, later
     * ones initial, and a connector is finished-colored once the item it leads to is reached; at 4
     * every item and line is finished. For example, 2 gives ordered finished, on-road in progress
     * and only the on-road line finished. Values outside 1 to 4 change nothing.
     */
    public void setDeliveryStatus(int currentStatus, int problemType) {
        switch (currentStatus) {
            case 4:
                statusOrderedView.setFinishedState();
                statusOnRoadView.setFinishedState();
                statusDeliverView.setFinishedState();
                statusSubmittedView.setFinishedState();

                setBackgroundColor(statusOnRoadLineView, de.web.mobile.android.mail.R.color.tnt_status_finished_color);
                setBackgroundColor(statusDeliverLineView, de.web.mobile.android.mail.R.color.tnt_status_finished_color);
                setBackgroundColor(statusSubmittedLineView, de.web.mobile.android.mail.R.color.tnt_status_finished_color);
                setProblemStateIfNeeded(statusSubmittedView, problemType);
                break;

            case 3:
                statusOrderedView.setFinishedState();
                statusOnRoadView.setFinishedState();
                statusDeliverView.setInProgressState();
                statusSubmittedView.setInitialState();

                setBackgroundColor(statusOnRoadLineView, de.web.mobile.android.mail.R.color.tnt_status_finished_color);
                setBackgroundColor(statusDeliverLineView, de.web.mobile.android.mail.R.color.tnt_status_finished_color);
                setBackgroundColor(statusSubmittedLineView, de.web.mobile.android.mail.R.color.tnt_status_pending_color);
                setProblemStateIfNeeded(statusDeliverView, problemType);
                break;

            case 2:
                statusOrderedView.setFinishedState();
                statusOnRoadView.setInProgressState();
                statusDeliverView.setInitialState();
                statusSubmittedView.setInitialState();

                setBackgroundColor(statusOnRoadLineView, de.web.mobile.android.mail.R.color.tnt_status_finished_color);
                setBackgroundColor(statusDeliverLineView, de.web.mobile.android.mail.R.color.tnt_status_pending_color);
                setBackgroundColor(statusSubmittedLineView, de.web.mobile.android.mail.R.color.tnt_status_pending_color);
                setProblemStateIfNeeded(statusOnRoadView, problemType);
                break;

            case 1:
                statusOrderedView.setFinishedState();
                statusOnRoadView.setInitialState();
                statusDeliverView.setInitialState();
                statusSubmittedView.setInitialState();

                setBackgroundColor(statusOnRoadLineView, de.web.mobile.android.mail.R.color.tnt_status_pending_color);
                setBackgroundColor(statusDeliverLineView, de.web.mobile.android.mail.R.color.tnt_status_pending_color);
                setBackgroundColor(statusSubmittedLineView, de.web.mobile.android.mail.R.color.tnt_status_pending_color);
                // At status 1 the problem overlay goes on the still-initial on-road item, the same
                // target as at status 2.
                setProblemStateIfNeeded(statusOnRoadView, problemType);
                break;
        }
    }

    /**
     * Problem types 2, 3 and 4 map to error, warning and unknown; any other value leaves the state
     * the caller just set.
     */
    private void setProblemStateIfNeeded(BaseStatusIndicatorItem statusIndicatorItem, int problemType) {
        if (problemType == 2) {
            statusIndicatorItem.setErrorState();
        } else if (problemType == 3) {
            statusIndicatorItem.setWarningState();
        } else if (problemType == 4) {
            statusIndicatorItem.setUnknownState();
        }
    }

    private void setBackgroundColor(View view, int colorResId) {
        view.setBackgroundColor(ContextCompat.getColor(getContext(), colorResId));
    }

    /**
     * Applies one flag to all four items, which bindViews must already have assigned.
     */
    protected void onLayoutBound() {
        statusOrderedView.setStatusSymbolEnabled(areStatusSymbolsEnabled);
        statusOnRoadView.setStatusSymbolEnabled(areStatusSymbolsEnabled);
        statusDeliverView.setStatusSymbolEnabled(areStatusSymbolsEnabled);
        statusSubmittedView.setStatusSymbolEnabled(areStatusSymbolsEnabled);
    }
}
