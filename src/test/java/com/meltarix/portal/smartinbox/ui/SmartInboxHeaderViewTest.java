/*
 * Inflates the newsletter smart view layout in a themed AppCompatActivity and walks
 * SmartInboxHeaderView through the HeaderState values Link, Loading, MultiShipment and Empty. The
 * label stays clickable throughout. The right-hand text changes visibility, text, colour and click
 * handling with each state, and the spinner is shown while loading. A list of click names records
 * which listeners fired, so a listener left over from an earlier state would add an extra entry.
 */
package com.meltarix.portal.smartinbox.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.RippleDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import de.web.mobile.android.mail.R;

@RunWith(RobolectricTestRunner.class)
public class SmartInboxHeaderViewTest {

    @Test
    public void theHeaderShowsItsLabelAndTheRightSideOfEachState() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup runs, so the layout inflates with the app's theme
        // attributes.
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        activity.setContentView(R.layout.newsletter_smart_view_fragment);
        SmartInboxHeaderView header = activity.findViewById(R.id.smartInboxHeaderView);
        TextView label = header.findViewById(R.id.labelTextView);
        TextView right = header.findViewById(R.id.rightTextView);
        View spinner = header.findViewById(R.id.circularProgressBar);
        List<String> clicks = new ArrayList<>();

        assertEquals(activity.getString(R.string.smart_inbox_newsletter_label), label.getText().toString());
        assertTrue(label.getBackground() instanceof RippleDrawable);
        header.setOnLabelClickListener(v -> clicks.add("label"));
        label.performClick();
        assertFalse(header.isDisplayingLink());

        // Link carries a click listener and the text resource for the right side, and makes
        // isDisplayingLink true.
        header.setState(new HeaderState.Link(v -> clicks.add("link"), R.string.smartview_newsletter_teaser_action_text));
        assertTrue(header.isDisplayingLink());
        assertEquals(View.VISIBLE, right.getVisibility());
        assertEquals(activity.getString(R.string.smartview_newsletter_teaser_action_text), right.getText().toString());
        // An active link uses header_link_active; MultiShipment below switches to
        // header_link_inactive and removes the click listener.
        assertEquals(ContextCompat.getColor(activity, R.color.header_link_active), right.getCurrentTextColor());
        right.performClick();
        assertEquals(List.of("label", "link"), clicks);

        header.setState(HeaderState.Loading.INSTANCE);
        assertFalse(header.isDisplayingLink());
        assertEquals(View.GONE, right.getVisibility());
        assertEquals(View.VISIBLE, spinner.getVisibility());

        header.setState(new HeaderState.MultiShipment(R.string.track_and_trace_header_shipments, 3));
        // The count 3 is formatted into the shipments string resource.
        assertEquals("3 shipments", right.getText().toString());
        assertFalse(right.hasOnClickListeners());
        assertEquals(ContextCompat.getColor(activity, R.color.header_link_inactive), right.getCurrentTextColor());
        assertEquals(View.GONE, spinner.getVisibility());

        header.setState(HeaderState.Empty.INSTANCE);
        assertEquals(View.GONE, right.getVisibility());
        assertEquals(View.GONE, spinner.getVisibility());
        // Clicking the hidden right view after Empty must not fire the old link listener, so the
        // list still holds only the two earlier clicks.
        right.performClick();
        assertEquals(2, clicks.size());
    }
}
