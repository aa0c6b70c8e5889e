package com.meltarix.portal.android.onlinestorage.utils;

import android.app.Activity;

import com.meltarix.portal.android.lib.moduleintegrator.host.HostActivityApi;

/**
 * What the module's screens ask about the host screen they are shown in.
 */
public final class HostHelper {

    /**
     * The tab's class by name: the screens inside the tab are built before the tab itself.
     */
    static final String CLOUD_TAB_CLASS = "com.meltarix.portal.android.onlinestorage.fragment.navigation.SmartDriveFragment";

    private HostHelper() {
    }

    /**
     * Whether the host shows the cloud tab; false outside the host (e.g. a picker activity).
     */
    public static boolean isCloudTabSelected(Activity activity) {
        return activity instanceof HostActivityApi && isCloudTabSelected((HostActivityApi) activity);
    }

    public static boolean isCloudTabSelected(HostActivityApi hostActivityApi) {
        return hostActivityApi != null && hostActivityApi.getCurrentMainFragment() != null
                && CLOUD_TAB_CLASS.equals(hostActivityApi.getCurrentMainFragment().getClass().getName());
    }
}
