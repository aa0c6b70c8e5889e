package com.meltarix.portal.android.onlinestorage.tracking;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

/**
 * Records the module's tracking pixels. The module has no tracking endpoint of its own, so the
 * pixels are logged and kept for the host to read.
 */
public class Tracker {

    private final List<String> pixels = Collections.synchronizedList(new ArrayList<>());

    public void callTracker(TrackerSection section) {
        callTracker(section, null);
    }

    public void callTracker(TrackerSection section, String parameters) {
        String pixel = parameters == null ? section.name() : section.name() + "?" + parameters;
        pixels.add(pixel);
        Timber.i("pixel %s", pixel);
    }

    public List<String> getPixels() {
        return new ArrayList<>(pixels);
    }
}
