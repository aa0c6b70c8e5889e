package com.meltarix.portal.tracking;

import com.meltarix.portal.android.mail.tracking.TrackerSection;

public final class MailTrackerSections {
    public static final TrackerSection HOSTACTIVITY_TAB_SELECTED_MAIL = new TrackerSection("host.tab.mail");
    public static final TrackerSection HOSTACTIVITY_TAB_SELECTED_FILE = new TrackerSection("host.tab.file");
    public static final TrackerSection HOSTACTIVITY_TAB_SELECTED_NEWS = new TrackerSection("host.tab.news");

    private MailTrackerSections() {
    }
}
