/*
 * Status item that inflates the shared item layout into itself, binds its child views and, when
 * created from XML, loads its initial and finished icons from attributes, tints them and prepares
 * the in-progress animation. The four setUp overrides choose the drawable shown in the status
 * symbol slot for the finished, warning, error and unsupported-carrier states.
 */
package com.meltarix.portal.trackandtrace.views.status;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import de.web.mobile.android.mail.R;

public class BigStatusIndicatorItem extends BaseStatusIndicatorItem {

    public BigStatusIndicatorItem(Context context) {
        super(context);
        initialize(context, null);
    }

    public BigStatusIndicatorItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public BigStatusIndicatorItem(Context context, AttributeSet attrs, int defStyleAtt) {
        super(context, attrs, defStyleAtt);
        initialize(context, attrs);
    }

    public BigStatusIndicatorItem(Context context, AttributeSet attrs, int defStyleAtt, int defStyleRes) {
        super(context, attrs, defStyleAtt, defStyleRes);
        initialize(context, attrs);
    }

    /**
     * Every constructor ends here, so inflation and binding happen once per instance; bindViews
     * has to follow inflate because the child views exist only after it.
     */
    private void initialize(Context context, AttributeSet attrs) {
        FrameLayout.inflate(context, R.layout.tracking_status_indicator_item, this);
        bindViews();
        if (attrs != null) {
            TypedArray typedArray = context.getTheme()
                    .obtainStyledAttributes(attrs, com.meltarix.portal.mail.R.styleable.TrackingStatusItem, 0, 0);

            try {
                // Index 1 of TrackingStatusItem supplies the initial icon and index 0 the finished
                // icon; a missing attribute gives 0.
                setAndTintStatusIcon(typedArray.getResourceId(1, 0),
                        typedArray.getResourceId(0, 0));
                // Tinting the outline and setting up the animation happen only for XML-created
                // items, since both sit inside the attrs check.
                tintImage(animationOutlineImageView, R.color.tnt_status_progress_animation_color);
                initInProgressAnimation();
            } finally {
                typedArray.recycle();
            }
        }
    }

    /**
     * Only the finished icon is tinted; the initial icon keeps the drawable's own colors.
     */
    public void setAndTintStatusIcon(int initialDrawableResId, int finishedDrawableResId) {
        initialIconView.setImageResource(initialDrawableResId);
        finishedIconView.setImageResource(finishedDrawableResId);
        tintImage(finishedIconView, R.color.tnt_status_finished_color);
    }

    @Override
    public void setUpFinishStatusSymbol() {
        statusSymbolView.setImageResource(R.drawable.ic_tnt_check_accent_color);
    }

    @Override
    public void setUpWarningStatusSymbol() {
        statusSymbolView.setImageResource(R.drawable.ic_tnt_warning);
    }

    @Override
    public void setUpErrorStatusSymbol() {
        statusSymbolView.setImageResource(R.drawable.ic_tnt_error);
    }

    @Override
    public void setUpUnsupportedCarrierSymbol() {
        statusSymbolView.setImageResource(R.drawable.ic_tnt_unknown);
    }
}
