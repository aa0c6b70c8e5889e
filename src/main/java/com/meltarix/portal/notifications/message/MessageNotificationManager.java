/*
 * Posts a notification saying how many new mails an account has, on one channel that every account
 * shares. The notification is tagged with the account's uuid and id, so a later call for the same
 * account replaces the earlier one instead of adding another.
 */
package com.meltarix.portal.notifications.message;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import javax.inject.Inject;

import com.meltarix.portal.account.Account;

/**
 * Announces new inbox mails, one notification per account that the next announcement replaces.
 */
public class MessageNotificationManager {
    static final String CHANNEL_ID = "new_mail_channel";

    private final Context context;

    @Inject
    public MessageNotificationManager(Context context) {
        this.context = context;
    }

    public void notifyNewMails(Account account, int count) {
        // Channels exist only from Android O on; creating one whose id already exists keeps the
        // importance the user chose.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "New mails", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_more)
                .setContentTitle(account.getEmail())
                .setContentText(count == 1 ? "1 new mail" : count + " new mails")
                .setNumber(count)
                .setAutoCancel(true);
        // The uuid tag and the id cast to int identify the notification together, which is how a
        // new one replaces the last.
        NotificationManagerCompat.from(context).notify(account.getUuid(), (int) account.getId(), builder.build());
    }
}
