/*
 * Builds the quiet, ongoing notification that a foreground service shows. On Android O and later,
 * the module's low-importance background channel is first created, or refreshed, so the
 * notification has a channel to post on.
 */
package com.meltarix.portal.android.onlinestorage;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Builds the module's notifications on its own channel.
 */
public class FileNotificationManager {

    /**
     * This channel id is shared by the channel creation and the builder; the two must match for
     * the notification to appear.
     */
    static final String BACKGROUND_CHANNEL_ID = "onlinestorage_background";

    private final Context context;

    public FileNotificationManager(Context context) {
        this.context = context;
    }

    /**
     * The quiet notification a service shows while it works in the foreground.
     */
    public Notification buildBackgroundInfoNotification(String title, String text) {
        // Notification channels exist only from API 26. On older versions NotificationCompat
        // ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists does not duplicate it, but its name takes
            // the latest title.
            manager.createNotificationChannel(new NotificationChannel(BACKGROUND_CHANNEL_ID, title, NotificationManager.IMPORTANCE_LOW));
        }
        // setOngoing keeps the user from swiping the notification away while the service runs.
        return new NotificationCompat.Builder(context, BACKGROUND_CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_upload)
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();
    }
}
