package com.meltarix.portal.android.mail.tracking;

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

    @Inject
    public Tracker() {
    }

    public void callTracker(TrackerSection section) {
        callTracker(section, null);
    }

    public void callTracker(TrackerSection section, String parameters) {
        String pixel = parameters == null ? section.getName() : section.getName() + "?" + parameters;
        synchronized (PIXELS) {
            if (PIXELS.size() == KEPT_PIXELS) {
                PIXELS.remove(0);
            }
            PIXELS.add(pixel);
        }
        Timber.i("pixel %s", pixel);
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
