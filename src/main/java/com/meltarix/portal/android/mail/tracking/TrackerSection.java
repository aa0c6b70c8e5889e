package com.meltarix.portal.android.mail.tracking;

/**
 * A place in the app that a tracking call reports.
 */
public class TrackerSection {
    private final String name;

    public TrackerSection(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
