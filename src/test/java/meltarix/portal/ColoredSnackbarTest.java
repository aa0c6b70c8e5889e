/*
 * Checks ColoredSnackbar's styling of a standard Material Snackbar: white message text limited to
 * four lines, and an action coloured with the theme's fabComposeColor. The content view of a plain
 * AppCompatActivity serves as the parent. The second test shows that a maxLines of 0 keeps the
 * Snackbar's own line limit, measured against a plain Snackbar.
 */
package meltarix.portal;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.meltarix.android.design.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColoredSnackbarTest {

    @Test
    public void makesWhiteTextOfFourLinesAndTheThemesComposeColorForTheAction() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        View content = activity.findViewById(android.R.id.content);

        Snackbar snackbar = ColoredSnackbar.make(content, R.string.app_name, Snackbar.LENGTH_LONG);

        TextView text = snackbar.getView().findViewById(R.id.snackbar_text);
        TextView action = snackbar.getView().findViewById(R.id.snackbar_action);
        TypedValue composeColor = new TypedValue();
        // resolveAttribute with resolveRefs true follows references, so composeColor.data holds
        // the final colour value to compare.
        activity.getTheme().resolveAttribute(R.attr.fabComposeColor, composeColor, true);
        assertEquals(Color.WHITE, text.getCurrentTextColor());
        assertEquals(4, text.getMaxLines());
        assertEquals(composeColor.data, action.getCurrentTextColor());
        assertEquals(activity.getString(R.string.app_name), text.getText().toString());
    }

    @Test
    public void keepsTheSnackbarsOwnLineLimitForZeroMaxLines() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        View content = activity.findViewById(android.R.id.content);
        // The limit of an unstyled Snackbar is read first, so the test does not hard-code that
        // default.
        int ownLimit = Snackbar.make(content, "text", Snackbar.LENGTH_LONG).getView()
                .<TextView>findViewById(R.id.snackbar_text).getMaxLines();

        // The fourth argument is the line limit; with 0 the message keeps the limit read above.
        Snackbar snackbar = ColoredSnackbar.make(content, "text", Snackbar.LENGTH_LONG, 0);

        assertEquals(ownLimit, snackbar.getView().<TextView>findViewById(R.id.snackbar_text).getMaxLines());
    }
}
