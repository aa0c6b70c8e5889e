package com.meltarix.portal.android.mail.tracking;

import com.meltarix.portal.android.mail.tracking.data.TrackingAccountInfo;
import com.meltarix.portal.android.mail.tracking.data.TrackingAppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import timber.log.Timber;

/**
 * Records the app's tracking pixels. There is no tracking endpoint to send them to, so they are
 * logged and the recent ones kept, process-wide, for whoever reads them.
 */
public class Tracker {
    private static final int KEPT_PIXELS = 200;
    private static final List<String> PIXELS = Collections.synchronizedList(new ArrayList<>());
    private static final List<String> SENT_PIXELS = Collections.synchronizedList(new ArrayList<>());
    private static TrackingModuleAdapter adapter;

    @Inject
    public Tracker() {
    }

    /**
     * The host hands the tracking what it asks of the app: the app's and the account's labels.
     */
    public static void init(TrackingModuleAdapter trackingModuleAdapter) {
        adapter = trackingModuleAdapter;
    }

    public void callTracker(TrackerSection section) {
        callTracker(section, null);
    }

    public void callTracker(TrackerSection section, String parameters) {
        String pixel = parameters == null ? section.getName() : section.getName() + "?" + parameters;
        keep(PIXELS, pixel);
        String sent = adapter == null ? pixel : pixel + (parameters == null ? "?" : "&") + labels();
        keep(SENT_PIXELS, sent);
        Timber.i("pixel %s", sent);
    }

    private static void keep(List<String> pixels, String pixel) {
        synchronized (pixels) {
            if (pixels.size() == KEPT_PIXELS) {
                pixels.remove(0);
            }
            pixels.add(pixel);
        }
    }

    /**
     * The app's version and opt-out, then the tracked account's index pixel labels.
     */
    private static String labels() {
        TrackingAppInfo app = adapter.getAppInfo();
        TrackingAccountInfo account = adapter.getTrackingInfo();
        return "app=" + app.getVersionNameAndCode() + "&optout=" + (app.isOptedOut() ? 1 : 0)
                + (account == null ? "" : "&" + adapter.constructIndexPixelParametersLabel(account));
    }

    /**
     * The recent pixels as sent: with the labels of the host's adapter.
     */
    public static List<String> getSentPixels() {
        synchronized (SENT_PIXELS) {
            return new ArrayList<>(SENT_PIXELS);
        }
    }

    /**
     * The recent pixels, oldest first, as "section" or "section?parameters".
     */
    public static List<String> getTrackedPixels() {
        synchronized (PIXELS) {
            return new ArrayList<>(PIXELS);
        }
    }
}
