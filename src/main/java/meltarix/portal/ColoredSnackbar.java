package meltarix.portal;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.google.android.material.snackbar.Snackbar;
import com.meltarix.android.design.R;

public class ColoredSnackbar {

    /**
     * Makes snackbar with white text and theme colored action, limited to 4 lines.
     * @param view parent view
     * @param resId string resource id
     * @param duration snackbar duration
     */
    @NonNull
    public static Snackbar make(@NonNull View view, @StringRes int resId, @Snackbar.Duration int duration) {
        Snackbar snackbar = Snackbar.make(view, resId, duration);
        // Four lines is the limit the doc comment promises; the maxLines overloads let callers
        // pick another.
        initSnackBar(view, snackbar, 4);
        return snackbar;
    }

    /**
     * Makes snackbar with white text and theme colored action, limited to 4 lines.
     * @param view parent view
     * @param text string to display
     * @param duration snackbar duration
     */
    @NonNull
    public static Snackbar make(@NonNull View view, @NonNull String text, @Snackbar.Duration int duration) {
        Snackbar snackbar = Snackbar.make(view, text, duration);
        initSnackBar(view, snackbar, 4);
        return snackbar;
    }

    /**
     * A maxLines of zero or less keeps the snackbar's own line limit.
     */
    @NonNull
    public static Snackbar make(@NonNull View view, @NonNull String text, @Snackbar.Duration int duration, int maxLines) {
        Snackbar snackbar = Snackbar.make(view, text, duration);
        initSnackBar(view, snackbar, maxLines);
        return snackbar;
    }

    @NonNull
    public static Snackbar make(@NonNull View view, @StringRes int resId, @Snackbar.Duration int duration, int maxLines) {
        Snackbar snackbar = Snackbar.make(view, resId, duration);
        initSnackBar(view, snackbar, maxLines);
        return snackbar;
    }

    // maxLines <= 0 leaves the snackbar's own line limit untouched
    private static void initSnackBar(View view, Snackbar snackbar, int maxLines) {
        View internalView = snackbar.getView();
        // Both ids come from the Snackbar's own layout; if either lookup returns null, the
        // setTextColor calls below throw.
        TextView mainTextView = (TextView) internalView.findViewById(R.id.snackbar_text);
        TextView actionTextView = (TextView) internalView.findViewById(R.id.snackbar_action);

        mainTextView.setTextColor(Color.WHITE);

        if(maxLines > 0) {
            mainTextView.setMaxLines(maxLines);
        }

        TypedValue typedValue = new TypedValue();
        // The color is resolved from the anchor view's theme, so fabComposeColor must be defined
        // there; data is then used directly as a color int.
        view.getContext().getTheme().resolveAttribute(R.attr.fabComposeColor, typedValue, true);

        actionTextView.setTextColor(typedValue.data);
    }
}
