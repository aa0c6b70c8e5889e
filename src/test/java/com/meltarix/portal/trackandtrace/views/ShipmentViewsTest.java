package com.meltarix.portal.trackandtrace.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.meltarix.portal.android.mail.trackandtrace.database.entities.states.TrackingState;
import com.meltarix.portal.trackandtrace.ShipmentRepresentation;
import com.meltarix.portal.trackandtrace.TrackingStepRepresentation;
import com.meltarix.portal.trackandtrace.views.status.SmallStatusIndicatorView;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import de.web.mobile.android.mail.R;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubs.servers.StandInServers;

/**
 * The shipment views inflated in an activity, their logos loaded from the stand-in logo server.
 */
@RunWith(RobolectricTestRunner.class)
public class ShipmentViewsTest {
    // Picasso keeps one instance per class loader: it is pointed at the stand-ins once
    private static StandInServers standIns;

    /**
     * Each test gets a fresh activity from setUp, so views from one test never share a window with
     * another test's views.
     */
    private AppCompatActivity activity;
    /**
     * Callback reports are appended as strings; tests check clicks.get(0), get(1) and so on in the
     * order the clicks happened.
     */
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        // The theme is set on the activity before setup(), so it already applies when the activity
        // is created and views are inflated into it.
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        activity = controller.setup().get();
        // standIns is null only for the first test in this class loader. Later tests reuse the
        // running servers and the Picasso instance already pointed at them.
        if (standIns == null) {
            standIns = StandInServers.start(0);
            loadLogosFrom(standIns, activity);
        }
    }

    /**
     * Points Picasso, which the shipment views load their logos with, at the stand-ins' port.
     */
    public static void loadLogosFrom(StandInServers standIns, android.content.Context context) {
        int port = URI.create(standIns.baseUrl()).getPort();
        // the app's logo URL names the stand-ins' fixed port; tests run them on a free one
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            // Only the port is rewritten; scheme, host, path and query stay as the view asked for
            // them. Every Picasso download passes through this interceptor.
            return chain.proceed(request.newBuilder().url(request.url().newBuilder().port(port).build()).build());
        }).build();
        try { // another test of this sandbox may have made Picasso's default instance already
            // This clears Picasso's private static field so that setSingletonInstance below can
            // install a new instance. Picasso refuses to replace a singleton that is already set.
            java.lang.reflect.Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A missing field or denied access fails the test at once instead of leaving Picasso
            // pointed at the wrong servers.
            throw new AssertionError(e);
        }
        // The application context is used so the Picasso instance is not tied to the activity
        // passed in.
        Picasso.setSingletonInstance(new Picasso.Builder(context.getApplicationContext())
                .downloader(new OkHttp3Downloader(client)).build());
    }

    /**
     * Every step carries the same place and estimate (Monday, 10:00 to 12:00), which the views
     * render as "Estimated: Monday, 10:00 – 12:00". The stage and status go into the
     * TrackingState.
     */
    static TrackingStepRepresentation step(long time, String message, int stage, int status, String url) {
        return new TrackingStepRepresentation(new Date(time), message, new TrackingState(stage, status), "Hamburg", "DE",
                url, "Monday", "10:00", "12:00");
    }

    static ShipmentRepresentation shipment(String carrier, boolean supported, TrackingStepRepresentation... steps) {
        // With no steps, both the step list and the current step are null. Otherwise the first
        // step given becomes the current one, so callers pass the newest step first.
        List<TrackingStepRepresentation> list = steps.length == 0 ? null : Arrays.asList(steps);
        return new ShipmentRepresentation(carrier, "Shoes", supported, "https://carrier.example/generic",
                steps.length == 0 ? null : steps[0], list);
    }

    /**
     * The condition is checked before each round, so waiting ends as soon as it holds. After 250
     * rounds of a real 20 ms sleep plus 50 ms of looper time, the final assert fails the test.
     */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            // Picasso batches its results on the (fake) clock of its dispatcher thread
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Every method except isRemoteRequestFinished records a distinct string, so a test can tell
     * link, show and hide reports apart.
     */
    private ShipmentView.Callback callback() {
        return new ShipmentView.Callback() {
            public void onCarrierLinkClicked(String uri, String carrier) {
                clicks.add(carrier + " " + uri);
            }

            public void onShowHistoryViewPressed(ShipmentView shipmentView, ShipmentViewData data) {
                clicks.add("show " + data.getShipment().getCarrier());
            }

            public void onHideHistoryViewPressed(ShipmentView shipmentView) {
                clicks.add("hide");
            }

            // This always answers true, so the view never waits on a remote request.
            public boolean isRemoteRequestFinished() {
                return true;
            }
        };
    }

    @Test
    public void aShipmentViewShowsProgressEstimateLinkLogoAndTogglesItsHistory() throws Exception {
        // The current step (stage 3, status 1) carries its own carrier URL; the older step (stage
        // 2) has none.
        ShipmentRepresentation dhl = shipment("DHL", true, step(3_000, "Not met at home", 3, 1, "https://carrier.example/dhl/1"),
                step(2_000, "Sorted", 2, 0, null));
        ShipmentView view = new ShipmentView(activity, callback(), new ShipmentViewData(dhl, false, false));
        activity.setContentView(view);

        // The status line shows the current step's message, not the older "Sorted".
        assertEquals("Not met at home", ((TextView) view.findViewById(R.id.status_view_status)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.status_view).getVisibility());
        assertEquals("Estimated: Monday, 10:00 – 12:00",
                ((TextView) view.findViewById(R.id.estimated_delivery_date_text_view)).getText().toString());
        TextView link = view.findViewById(R.id.carrier_link);
        // For this step's state the link carries the not-at-home title. Clicking it reports the
        // carrier together with the step's URL rather than the generic one.
        assertEquals(activity.getString(R.string.track_and_carrier_link_not_at_home_title), link.getText().toString());
        link.performClick();
        assertEquals("DHL https://carrier.example/dhl/1", clicks.get(0));
        ImageView logo = view.findViewById(R.id.carrier_logo);
        waitFor(() -> logo.getDrawable() != null);
        assertEquals(View.VISIBLE, logo.getVisibility());

        View history = view.findViewById(R.id.history_view);
        // Clicking info once shows the history with one row per step (two here) and reports "show
        // DHL". Clicking again hides it and reports "hide".
        view.findViewById(R.id.info_image_view).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.VISIBLE, history.getVisibility());
        assertEquals(2, ((LinearLayout) history).getChildCount());
        assertEquals("show DHL", clicks.get(1));
        view.findViewById(R.id.info_image_view).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.GONE, history.getVisibility());
        assertEquals("hide", clicks.get(2));
    }

    @Test
    public void anUnsupportedCarrierShowsNoProgressAndAnUnknownLogoHides() throws Exception {
        // The carrier is unsupported and there are no steps, so there is no current step.
        ShipmentView view = new ShipmentView(activity, callback(),
                new ShipmentViewData(shipment("Pigeon", false), true, true));
        activity.setContentView(view);

        // Without support or steps, the status, the carrier link and the info button are all gone,
        // yet the description still shows.
        assertEquals(View.GONE, view.findViewById(R.id.status_view).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.carrier_link).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.info_image_view).getVisibility());
        assertEquals("Shoes", ((TextView) view.findViewById(R.id.shipment_description)).getText().toString());
        // the last item of a list has no bottom separator
        assertNull(view.findViewById(R.id.separator_bottom));
        // No logo can be shown for this carrier; once Picasso's result arrives, the logo view ends
        // up GONE.
        waitFor(() -> view.findViewById(R.id.carrier_logo).getVisibility() == View.GONE);
    }

    @Test
    public void aSmallSingleShipmentViewShowsTheCurrentStepAndReportsLinkClicks() throws Exception {
        SmallSingleShipmentView view = new SmallSingleShipmentView(activity);
        activity.setContentView(view);
        // This callback takes the link, the carrier and the shop name given to setShipment, and
        // records all three.
        view.setCallback((link, carrier, shop) -> clicks.add(carrier + " " + link + " " + shop));

        // A stage 2 step with no URL of its own, given together with the shop name.
        view.setShipment(shipment("DPD", true, step(1_000, "On its way", 2, 0, null)), "Shoe Shop");

        assertEquals("Shoes", ((TextView) view.findViewById(R.id.small_single_shipment_order_desc)).getText().toString());
        TextView message = view.findViewById(R.id.small_single_shipment_view_current_status);
        assertEquals(View.VISIBLE, message.getVisibility());
        // At stage 2 the current step's message is visible.
        assertEquals("On its way", message.getText().toString());
        assertEquals("Estimated: Monday, 10:00 – 12:00",
                ((TextView) view.findViewById(R.id.estimated_delivery_date_text_view)).getText().toString());
        TextView link = view.findViewById(R.id.carrier_link);
        assertEquals(activity.getString(R.string.track_and_carrier_link_title), link.getText().toString());
        link.performClick();
        // The step has no URL, so the click reports the shipment's generic link together with the
        // shop name.
        assertEquals("DPD https://carrier.example/generic Shoe Shop", clicks.get(0));
        waitFor(() -> ((ImageView) view.findViewById(R.id.carrier_logo)).getDrawable() != null);

        // the initial state hides the carrier's message
        view.setShipment(shipment("DPD", true, step(1_000, "Announced", 1, 0, null)), "Shoe Shop");
        // Calling setShipment again with a stage 1 step updates the same view and hides the
        // message it showed before.
        assertEquals(View.GONE, message.getVisibility());

        // An empty shipment puts the given text in the description and hides both the status
        // indicator and the carrier link.
        view.setEmptyShipment("No shipment yet");
        assertEquals("No shipment yet", ((TextView) view.findViewById(R.id.small_single_shipment_order_desc)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.small_single_shipment_view_statusindicator).getVisibility());
        assertEquals(View.GONE, link.getVisibility());
    }

    /**
     * This expects a plain ColorDrawable background; any other drawable type makes the cast throw.
     */
    private int lineColor(View indicator, int id) {
        return ((ColorDrawable) indicator.findViewById(id).getBackground()).getColor();
    }

    /**
     * This returns 0 for a hidden symbol, so 0 in the assertions means no symbol is shown. A
     * visible symbol yields its GradientDrawable fill color.
     */
    private int symbolColor(View indicator, int item) {
        ImageView symbol = indicator.findViewById(item).findViewById(R.id.status_item_symbol);
        return symbol.getVisibility() == View.VISIBLE ? ((GradientDrawable) symbol.getDrawable()).getColor().getDefaultColor() : 0;
    }

    @Test
    public void theStatusIndicatorMarksReachedStepsLinesAndProblems() {
        SmallStatusIndicatorView indicator = new SmallStatusIndicatorView(activity);
        int finished = ContextCompat.getColor(activity, R.color.tnt_status_finished_color);
        int pending = ContextCompat.getColor(activity, R.color.tnt_status_pending_color);

        // Stage 3 with status 2 marks the on_road and deliver lines finished and leaves the
        // submitted line pending. on_road and deliver each get a symbol in a different color;
        // submitted gets none.
        indicator.setDeliveryStatus(3, 2);

        assertEquals(Arrays.asList(finished, finished, pending), Arrays.asList(lineColor(indicator, R.id.status_on_road_line),
                lineColor(indicator, R.id.status_deliver_line), lineColor(indicator, R.id.status_submitted_line)));
        assertEquals(0xFF43A047, symbolColor(indicator, R.id.status_on_road));
        assertEquals(0xFFE53935, symbolColor(indicator, R.id.status_deliver));
        assertEquals(0, symbolColor(indicator, R.id.status_submitted));
        View deliver = indicator.findViewById(R.id.status_deliver);
        // The stage just reached shows the animated outline and the finished icon. The unreached
        // submitted item keeps its initial icon.
        assertEquals(View.VISIBLE, deliver.findViewById(R.id.status_item_animation_outline).getVisibility());
        assertEquals(View.VISIBLE, deliver.findViewById(R.id.status_item_finished_icon).getVisibility());
        View submitted = indicator.findViewById(R.id.status_submitted);
        assertEquals(View.VISIBLE, submitted.findViewById(R.id.status_item_initial_icon).getVisibility());
        assertEquals(View.GONE, submitted.findViewById(R.id.status_item_finished_icon).getVisibility());

        // Moving on to stage 4 gives submitted a symbol and removes the outline from deliver.
        indicator.setDeliveryStatus(4, 3);
        assertEquals(0xFFFDD835, symbolColor(indicator, R.id.status_submitted));
        assertEquals(View.GONE, deliver.findViewById(R.id.status_item_animation_outline).getVisibility());
        // Going back to stage 1 with status 4 recolors the on_road symbol and resets its line to
        // pending.
        indicator.setDeliveryStatus(1, 4);
        assertEquals(0xFF546E7A, symbolColor(indicator, R.id.status_on_road));
        assertEquals(pending, lineColor(indicator, R.id.status_on_road_line));
        // an unknown stage changes nothing
        indicator.setDeliveryStatus(7, 0);
        // The symbol keeps the color set by the previous call.
        assertEquals(0xFF546E7A, symbolColor(indicator, R.id.status_on_road));
    }

    @Test
    public void theStatusSymbolsSwitchOffFromXmlAndStayOffThroughSavedState() {
        // The statusSymbolsEnabled attribute, set to false, turns symbols off, so even stage 4
        // shows none.
        SmallStatusIndicatorView withoutSymbols = new SmallStatusIndicatorView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.statusSymbolsEnabled, "false").build());
        withoutSymbols.setDeliveryStatus(4, 0);
        assertEquals(0, symbolColor(withoutSymbols, R.id.status_submitted));

        // Hierarchy state is stored under the view's id, so without an id nothing would be saved
        // or restored.
        withoutSymbols.setId(R.id.status_view);
        SparseArray<Parcelable> state = new SparseArray<>();
        withoutSymbols.saveHierarchyState(state);
        // The flag is saved as false inside a Bundle under the view's own id.
        assertFalse(((Bundle) state.get(R.id.status_view)).getBoolean(SmallStatusIndicatorView.STATE_STATUS_SYMBOLS_ENABLED));
        SmallStatusIndicatorView restored = new SmallStatusIndicatorView(activity);
        restored.setId(R.id.status_view);
        restored.setDeliveryStatus(4, 0);
        // A freshly built indicator shows symbols by default, so the restore below is what turns
        // them off.
        assertEquals(0xFF43A047, symbolColor(restored, R.id.status_submitted));
        // Restoring applies the saved flag; the next setDeliveryStatus then draws no symbol.
        restored.restoreHierarchyState(state);
        restored.setDeliveryStatus(4, 0);
        assertEquals(0, symbolColor(restored, R.id.status_submitted));
        // Restoring keeps the indicator's child views, and a lookup by its id returns the
        // indicator itself.
        assertNotNull(restored.findViewById(R.id.status_ordered));
        assertSame(restored, restored.findViewById(R.id.status_view));
    }
}
