/*
 * Converts density-independent pixels to screen pixels by the display density, rounding to
 * nearest: 15 dp at density 1.5 gives 23.
 */
package com.meltarix.portal.android.lib.util;

import android.content.Context;

/**
 * Measures of the device's screen.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
