package com.meltarix.portal.android.onlinestorage.deviceinfo;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Whether the device has the memory and cores to preload thumbnails ahead of scrolling.
 */
public class DevicePerformanceIndicator {

    private final Context context;

    public DevicePerformanceIndicator(Context context) {
        this.context = context;
    }

    public boolean isHighPerformingDevice() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return !activityManager.isLowRamDevice() && Runtime.getRuntime().availableProcessors() >= 4;
    }
}
