package com.meltarix.portal.notifications;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.meltarix.portal.injection.ComponentProvider;

/**
 * The notification channels of the app; each account's mail notifications have a channel named
 * by the account's uuid.
 */
public class NotificationChannelManager {

    public void removeNotificationChannel(String accountUuid) {
        if (accountUuid == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        Context context = ComponentProvider.getApplicationComponent().getMailApplication();
        context.getSystemService(NotificationManager.class).deleteNotificationChannel(accountUuid);
    }
}
