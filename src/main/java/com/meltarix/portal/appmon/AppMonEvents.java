package com.meltarix.portal.appmon;

import com.meltarix.portal.android.lib.appmon.events.ErrorEventName;
import com.meltarix.portal.android.lib.appmon.events.MonitoringEventName;

/**
 * The names under which the mail app counts its events and errors on AppMon.
 */
public final class AppMonEvents {
    public static final MonitoringEventName CONFIG_DOWNLOADED = new MonitoringEventName("config_downloaded");
    public static final ErrorEventName CONFIG_DOWNLOAD_FAILED = new ErrorEventName("config_download_failed");
    public static final ErrorEventName POST_AVISE_WEBVIEW_FAILED = new ErrorEventName("post_avise_webview_failed");

    private AppMonEvents() {
    }
}
