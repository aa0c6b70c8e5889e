/*
 * Shows the notification for a sync that was held back by local deletes. Its tap intent carries
 * the account, authority and count to TooManyDeletesActivity, and it is posted under
 * TooManyDeletesActivity.notificationId, so the activity can cancel exactly this notification.
 */
package com.meltarix.davsync.syncservice.utils;

import android.accounts.Account;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.meltarix.davsync.R$string;

import org.dmfs.jems.procedure.Procedure;


/**
 * Tells the user that a sync stopped because of many local deletes: a notification that opens the {@link TooManyDeletesActivity}
 * for the account and authority. One notification per account and authority; a newer one replaces it.
 */
public final class ShowTooManyDeletesProc implements Procedure<Context>
{
    /**
     * The channel id used on Android O and later; the channel's visible name is the notification
     * title.
     */
    private final static String CHANNEL = "sync";

    private final String authority;
    private final Account account;
    private final int count;


    public ShowTooManyDeletesProc(String authority, Account account, int count)
    {
        this.authority = authority;
        this.account = account;
        this.count = count;
    }


    @Override
    public void process(Context context)
    {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String title = context.getString(R$string.contentServiceSyncNotificationTitle);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Channels exist only from Android O; creating an existing channel again only updates
            // it, so calling this on every notification is harmless.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL, title, NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(context, TooManyDeletesActivity.class)
                .putExtra(TooManyDeletesActivity.EXTRA_ACCOUNT, account)
                .putExtra(TooManyDeletesActivity.EXTRA_AUTHORITY, authority)
                .putExtra(TooManyDeletesActivity.EXTRA_COUNT, count)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Before O, the builder takes no channel.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL)
                : new Notification.Builder(context);
        Notification notification = builder
                .setSmallIcon(android.R.drawable.stat_notify_sync_noanim)
                .setContentTitle(title)
                .setContentText(context.getString(R$string.contentServiceTooManyDeletesNotificationDesc, TooManyDeletesActivity.label(authority)))
                .setContentIntent(PendingIntent.getActivity(context, TooManyDeletesActivity.notificationId(account, authority), intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true)
                .build();
        // Notifying with the same id replaces any earlier notification for the same account and
        // authority.
        notificationManager.notify(TooManyDeletesActivity.notificationId(account, authority), notification);
    }
}
