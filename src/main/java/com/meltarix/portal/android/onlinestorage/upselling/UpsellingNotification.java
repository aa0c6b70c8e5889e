/*
 * Posts a storage notification once the account's used share reaches the next percentage stored
 * for it. It then raises that stored percentage by the configured increment, so the same level is
 * not reported again. The config keeps this state between calls, and a stored percentage of zero
 * or below turns the check off. A tap opens the account info screen, flagged as coming from the
 * notification.
 */
package com.meltarix.portal.android.onlinestorage.upselling;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.meltarix.portal.android.onlinestorage.activity.AccountInfoActivity;
import com.meltarix.portal.android.onlinestorage.config.UpsellingConfig;
import com.meltarix.portal.android.onlinestorage.module.R;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Userinfo;

/**
 * Tells the user once the account's used storage passes the configured percentage, and then again
 * only past that percentage raised by the increment; the tap offers more storage.
 */
public final class UpsellingNotification {

    static final String CHANNEL_ID = "onlinestorage_upselling";
    private static final int NOTIFICATION_ID = 1341;

    private UpsellingNotification() {
    }

    public static void notifyIfPassed(Context context, AccountId accountId, Userinfo.Account info) {
        UpsellingConfig config = new UpsellingConfig(context);
        int percentage = config.getNextNotifiedPercentage(accountId.getValue());
        // Compares used/total with percentage/100 by cross-multiplying. At 80 percent of 100
        // bytes, 80 used gives 8000 < 8000, which is false, so it notifies; 79 used returns.
        if (percentage <= 0 || info.totalBytes <= 0 || info.usedBytes * 100 < info.totalBytes * percentage) {
            return;
        }
        // Stored before posting. With percentage 80 and increment 10, the next check waits for 90.
        config.setNextNotifiedPercentage(accountId.getValue(), percentage + config.getUpsellingPercentageIncrement());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String title = context.getString(R.string.cloud_upselling_notification_title, percentage);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs on each call, and the channel takes the current title, percentage included, as
            // its name.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent tap = new Intent(context, AccountInfoActivity.class).putExtra(AccountInfoActivity.EXTRA_UPSELLING_FROM_NOTIFICATION, true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Tagged with the account id and a fixed id, so each account keeps one notification that a
        // later one replaces.
        manager.notify(accountId.getValue(), NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_sdcard_usb)
                .setContentTitle(title)
                .setContentText(context.getString(R.string.cloud_upselling_more_storage))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, tap, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build());
    }
}
