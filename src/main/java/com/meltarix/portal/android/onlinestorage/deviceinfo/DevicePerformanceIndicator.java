package com.meltarix.portal.android.onlinestorage.deviceinfo;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Tells devices that can afford thumbnail animations and a deep preload from those that cannot.
 */
public class DevicePerformanceIndicator {

    /**
     * The heap (MB) an app gets on devices of the performance class the screens are tuned for.
     */
    static final int HIGH_PERFORMING_MEMORY_CLASS = 192;

    private final ActivityManager activityManager;

    public DevicePerformanceIndicator(Context context) {
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    public boolean isHighPerformingDevice() {
        return !activityManager.isLowRamDevice() && activityManager.getMemoryClass() >= HIGH_PERFORMING_MEMORY_CLASS;
    }
}
