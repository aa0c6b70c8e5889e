package com.meltarix.portal.android.onlinestorage.transfer.notification;

import android.app.NotificationManager;
import android.content.Context;

import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;

/**
 * The notifications of running and failed transfers.
 */
public class TransferNotificationBuilder {

    /**
     * The foreground notifications of the download and queue worker services, and the one slot all
     * download progress and errors share.
     */
    static final int[] TRANSFER_NOTIFICATION_IDS = {1339, 2339, Integer.MAX_VALUE};

    private final NotificationManager notificationManager;

    public TransferNotificationBuilder() {
        Context context = ComponentProvider.getApplicationComponent().getContext();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void dismissAllNotifications() {
        for (int id : TRANSFER_NOTIFICATION_IDS) {
            notificationManager.cancel(id);
        }
    }
}
