/*
 * A FrameLayout step whose look is driven by state setters. A subclass inflates its layout, calls
 * bindViews and, for the pulse, initInProgressAnimation. The initial, in-progress and finished
 * setters set the icons fully. The error, warning and unknown setters only swap and show the
 * symbol, keeping the icons and pulse from the last full state. setStatusSymbolEnabled gates every
 * later showing of a symbol.
 */
package com.meltarix.portal.trackandtrace.views.status;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import de.web.mobile.android.mail.R;

/**
 * One step of the status indicator: its initial icon while pending, its finished icon once
 * reached, a pulsing outline while in progress, and a symbol (check, warning, error, unknown) on
 * top. Subclasses inflate the layout and choose the symbols.
 */
public abstract class BaseStatusIndicatorItem extends FrameLayout {
    /**
     * Milliseconds per fade; with reverse repeats, one fade out and back takes 1600 ms.
     */
    private static final long PULSE_DURATION = 800;

    protected ImageView initialIconView;
    protected ImageView finishedIconView;
    protected ImageView statusSymbolView;
    protected ImageView animationOutlineImageView;

    private Animation inProgressAnimation;
    private boolean statusSymbolEnabled = true;

    public BaseStatusIndicatorItem(Context context) {
        super(context);
    }

    public BaseStatusIndicatorItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseStatusIndicatorItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseStatusIndicatorItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Must run after the layout is inflated and before any state setter, since every one of them
     * uses these views.
     */
    protected void bindViews() {
        initialIconView = findViewById(R.id.status_item_initial_icon);
        finishedIconView = findViewById(R.id.status_item_finished_icon);
        statusSymbolView = findViewById(R.id.status_item_symbol);
        animationOutlineImageView = findViewById(R.id.status_item_animation_outline);
    }

    /**
     * mutate() keeps the tint off other views sharing the drawable; an empty view stays empty.
     */
    protected void tintImage(ImageView imageView, @ColorRes int colorRes) {
        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            // The wrapped drawable, not the original, carries the tint, so it is set back on the
            // view.
            drawable = DrawableCompat.wrap(drawable).mutate();
            DrawableCompat.setTint(drawable, ContextCompat.getColor(getContext(), colorRes));
            imageView.setImageDrawable(drawable);
        }
    }

    protected void initInProgressAnimation() {
        // Fades from full opacity to 20% and back forever; without this call, the in-progress
        // outline shows but does not pulse.
        inProgressAnimation = new AlphaAnimation(1f, 0.2f);
        inProgressAnimation.setDuration(PULSE_DURATION);
        inProgressAnimation.setRepeatMode(Animation.REVERSE);
        inProgressAnimation.setRepeatCount(Animation.INFINITE);
    }

    public abstract void setUpFinishStatusSymbol();

    public abstract void setUpWarningStatusSymbol();

    public abstract void setUpErrorStatusSymbol();

    public abstract void setUpUnsupportedCarrierSymbol();

    /**
     * Pending: the initial icon only, no outline, no symbol.
     */
    public void setInitialState() {
        showIcons(false);
        stopInProgressAnimation();
        statusSymbolView.setVisibility(GONE);
    }

    /**
     * The finished icon with the pulsing outline over it; any symbol is hidden.
     */
    public void setInProgressState() {
        showIcons(true);
        animationOutlineImageView.setVisibility(VISIBLE);
        if (inProgressAnimation != null) {
            animationOutlineImageView.startAnimation(inProgressAnimation);
        }
        statusSymbolView.setVisibility(GONE);
    }

    /**
     * Reached: the pulse stops and the finish symbol is chosen, then shown unless symbols are
     * disabled.
     */
    public void setFinishedState() {
        showIcons(true);
        stopInProgressAnimation();
        setUpFinishStatusSymbol();
        showStatusSymbol();
    }

    /**
     * Only swaps the symbol; icons and pulse keep the state set before, so a step in progress that
     * shows an error still pulses.
     */
    public void setErrorState() {
        setUpErrorStatusSymbol();
        showStatusSymbol();
    }

    public void setWarningState() {
        setUpWarningStatusSymbol();
        showStatusSymbol();
    }

    public void setUnknownState() {
        setUpUnsupportedCarrierSymbol();
        showStatusSymbol();
    }

    /**
     * Without symbols the step shows only its icons; the current symbol hides at once.
     */
    public void setStatusSymbolEnabled(boolean enabled) {
        statusSymbolEnabled = enabled;
        // Enabling does not show a symbol now; it takes effect at the next setter that shows one.
        if (!enabled) {
            statusSymbolView.setVisibility(GONE);
        }
    }

    private void showStatusSymbol() {
        statusSymbolView.setVisibility(statusSymbolEnabled ? VISIBLE : GONE);
    }

    private void showIcons(boolean reached) {
        initialIconView.setVisibility(reached ? GONE : VISIBLE);
        finishedIconView.setVisibility(reached ? VISIBLE : GONE);
    }

    private void stopInProgressAnimation() {
        // Clearing alone would leave the outline visible and still, so it is hidden too.
        animationOutlineImageView.clearAnimation();
        animationOutlineImageView.setVisibility(View.GONE);
    }
}
