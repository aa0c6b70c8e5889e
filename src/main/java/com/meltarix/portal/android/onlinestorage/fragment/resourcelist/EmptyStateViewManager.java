/*
 * Fills and shows a list screen's empty-state view. The constructor looks up the container and its
 * title, description and image views once from a root view. The shorter showState overloads pass
 * -1 for the parts they leave out to the three-argument form. That form hides the left-out parts,
 * fills the rest and then makes the container visible. setVisible and isVisible work only on the
 * container, so the texts and image keep their last values while it is hidden.
 */
package com.meltarix.portal.android.onlinestorage.fragment.resourcelist;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.meltarix.portal.android.onlinestorage.module.R;

/**
 * The empty state of a list screen: a title, an optional description and an optional animated
 * image, in the screen's R.id.empty_state view.
 */
public class EmptyStateViewManager {

    private final View emptyState;
    private final TextView title;
    private final TextView description;
    private final ImageView image;

    public EmptyStateViewManager(View root) {
        emptyState = root.findViewById(R.id.empty_state);
        title = root.findViewById(R.id.empty_state_title);
        description = root.findViewById(R.id.empty_state_description);
        image = root.findViewById(R.id.empty_state_image);
    }

    public void showState(@StringRes int titleRes) {
        showState(titleRes, -1, -1);
    }

    public void showState(@StringRes int titleRes, @StringRes int descriptionRes) {
        showState(titleRes, descriptionRes, -1);
    }

    /**
     * -1 leaves out the description or the image.
     */
    public void showState(@StringRes int titleRes, @StringRes int descriptionRes, @DrawableRes int animatedImageRes) {
        title.setText(titleRes);
        // GONE rather than INVISIBLE, so the layout closes the space a missing description would
        // take; the same holds for the image below.
        description.setVisibility(descriptionRes != -1 ? View.VISIBLE : View.GONE);
        if (descriptionRes != -1) {
            description.setText(descriptionRes);
        }
        image.setVisibility(animatedImageRes != -1 ? View.VISIBLE : View.GONE);
        if (animatedImageRes != -1) {
            // The drawable is loaded with the image view's own context, so it is themed like the
            // view. A drawable that implements Animatable is started at once; any other is shown
            // still.
            Drawable drawable = ContextCompat.getDrawable(image.getContext(), animatedImageRes);
            image.setImageDrawable(drawable);
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).start();
            }
        }
        // Every showState call ends with the container visible, even when it was hidden by
        // setVisible(false) before.
        setVisible(true);
    }

    public boolean isVisible() {
        return emptyState.getVisibility() == View.VISIBLE;
    }

    public void setVisible(boolean visible) {
        emptyState.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
