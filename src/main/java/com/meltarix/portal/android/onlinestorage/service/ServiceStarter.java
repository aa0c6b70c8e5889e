package com.meltarix.portal.android.onlinestorage.service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Starts the module's transfer services, which put themselves into the foreground at once: from
 * Android O a background app may start a service only that way.
 */
public final class ServiceStarter {

    private ServiceStarter() {
    }

    public static void startServiceAsForeground(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
