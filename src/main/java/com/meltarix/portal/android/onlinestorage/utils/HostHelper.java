package com.meltarix.portal.android.onlinestorage.utils;

import android.app.Activity;

import com.meltarix.portal.android.lib.moduleintegrator.host.HostActivityApi;
import com.meltarix.portal.android.onlinestorage.fragment.navigation.SmartDriveFragment;

/**
 * What the module's screens ask about the host screen they are shown in.
 */
public final class HostHelper {

    private HostHelper() {
    }

    /**
     * Whether the host shows the cloud tab; false outside the host (e.g. a picker activity).
     */
    public static boolean isCloudTabSelected(Activity activity) {
        return activity instanceof HostActivityApi && isCloudTabSelected((HostActivityApi) activity);
    }

    public static boolean isCloudTabSelected(HostActivityApi hostActivityApi) {
        return hostActivityApi != null && hostActivityApi.getCurrentMainFragment() instanceof SmartDriveFragment;
    }
}
