package com.meltarix.portal.trackandtrace.views.status;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;

import de.web.mobile.android.mail.R;

/**
 * The status indicator of the shipment views: four steps joined by three lines in one row.
 */
public class SmallStatusIndicatorView extends BaseStatusIndicatorView {

    public SmallStatusIndicatorView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public SmallStatusIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public SmallStatusIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        inflate(context, R.layout.tracking_status_indicator_view, this);
        bindViews();
        onLayoutBound();
    }

    /**
     * The restored symbol flag reaches the steps only through onLayoutBound.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        onLayoutBound();
    }
}
