/*
 * Handles news push for the magazine. It re-registers the device with the news service when push
 * is enabled and a week has passed, and it turns an incoming push intent into a breaking-news
 * notification. The constructor injects its dependencies and makes sure a random application id is
 * stored, which the register and unregister commands later send to the server. Tapping the
 * notification starts MessageNotificationIntentHandlingService with the pushed URL. isFCMRequired
 * and getSupportedGCMType tell the push framework whether this handler needs a token and which
 * push type it handles.
 */
package com.meltarix.portal.magazine.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.android.lib.commands.RxCommandExecutor;
import com.meltarix.portal.android.lib.moduleintegrator.module.Push;
import com.meltarix.portal.android.mail.tracking.Tracker;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.magazine.preferences.MagazinePreferenceManager;
import com.meltarix.portal.magazine.preferences.MagazinePushAccountManager;
import com.meltarix.portal.service.MessageNotificationIntentHandlingService;
import com.meltarix.portal.tracking.MailTrackerSections;

import de.web.mobile.android.mail.R;

import java.util.UUID;

import javax.inject.Inject;

/**
 * Magazine push handler.
 */
public class MagazinePushHandler implements Push {

    /**
     * The two extra names are the keys read from incoming push intents, and URL_EXTRA is the key
     * under which the URL is passed on to the service.
     */
    public static final String ACTION_OPEN_MAGAZINE_WITH_URL = "action_open_magazine_with_url";
    public static final String MAGAZINE_PUSH_INTENT_EXTRA_MESSAGE = "message";
    public static final String MAGAZINE_PUSH_INTENT_EXTRA_URL = "event-url";
    /**
     * 1000 * 60 * 60 * 24 * 7 = 604,800,000, which fits in an int.
     */
    public static final int ONE_WEEK_MILLISECONDS = 1000 * 60 * 60 * 24 * 7;
    public static final String PUSH_TYPE_NEWS = "NEWS";
    public static final String URL_EXTRA = "URL_EXTRA";

    /**
     * Created in the constructor after injection. initApplicationId and every method after it
     * depend on it being set.
     */
    private final MagazinePreferenceManager magazinePreferenceManager;

    @Inject
    Context context;
    @Inject
    Tracker trackerHelper;
    @Inject
    RxCommandExecutor rxCommandExecutor;
    @Inject
    MagazinePushAccountManager magazinePushAccountManager;

    public MagazinePushHandler() {
        ComponentProvider.getApplicationComponent().inject(this);

        magazinePreferenceManager = new MagazinePreferenceManager();
        initApplicationId();
    }

    private void initApplicationId() {
        // The id is created only once; later handler instances find a non-empty stored value and
        // reuse it, so the server keeps seeing the same id.
        if (TextUtils.isEmpty(magazinePreferenceManager.getApplicationId())) {
            String applicationId = UUID.randomUUID().toString();
            magazinePreferenceManager.setApplicationId(applicationId);
        }
    }

    @Override
    public void registerPush(String pushToken) {
        // Registration here is skipped without a stored account; unlike the settings screen,
        // nothing is shown to the user in that case.
        if (shouldRegister()) {
            long accountId = magazinePushAccountManager.getMagazinePushAccountId(magazinePreferenceManager);
            Account account = ComponentProvider.getApplicationComponent().getPreferences().getAccount(accountId);
            if (account != null) {
                // Fire-and-forget: no callbacks are passed, so the result of the command is not
                // handled here.
                rxCommandExecutor.execute(new RegisterNewsPushCommand(account));
            }
        }
    }

    @VisibleForTesting
    protected boolean shouldRegister() {
        // Example: with a last keep-alive date of 1,000,000,000 ms the threshold is 1,604,800,000
        // ms, and registration happens only when the current time is later than that.
        long currentMilliseconds = System.currentTimeMillis();

        return magazinePreferenceManager.isEnabledForPush()
                && ((magazinePreferenceManager.getLastPushKeepAliveDate() + ONE_WEEK_MILLISECONDS) < currentMilliseconds);
    }

    @Override
    public void handlePushMessage(Intent intent) {
        // The builder is created with the channel id, and createNotification sets the same id
        // again.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context,
                "breaking_news_channel");
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        String breakingNewsText = intent.getStringExtra(MAGAZINE_PUSH_INTENT_EXTRA_MESSAGE);
        String url = intent.getStringExtra(MAGAZINE_PUSH_INTENT_EXTRA_URL);
        // The title is the label string and the breaking-news title joined by one space.
        String title = context.getString(R.string.label) + " " + context.getString(R.string.magazine_breaking_news_notification_title);

        // Tag "NEWS" with id 1 is the same for every push, so a new breaking-news notification
        // replaces the one still shown.
        notificationManager.notify(PUSH_TYPE_NEWS, 1, createNotification(notificationBuilder, breakingNewsText, title, createPendingIntent(url)));
        trackerHelper.callTracker(MailTrackerSections.NEWS_PUSH_RECEIVED);
    }

    @NonNull
    @VisibleForTesting
    protected PendingIntent createPendingIntent(String url) {
        Intent extraIntent = new Intent(context, MessageNotificationIntentHandlingService.class);
        extraIntent.putExtra(URL_EXTRA, url);
        extraIntent.setAction(MessageNotificationIntentHandlingService.getPendingIntentActionOpenNewsUrl(context));
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the existing PendingIntent for this
        // action and replaces its extras, so the notification opens the latest URL.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, extraIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    @VisibleForTesting
    protected Notification createNotification(NotificationCompat.Builder notificationBuilder, String breakingNewsText,
                                              String title, PendingIntent pendingIntent) {
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        // BigTextStyle shows the full message when the notification is expanded; setContentText
        // below is used for the collapsed line.
        style.bigText(breakingNewsText);
        notificationBuilder.setStyle(style);

        notificationBuilder.setSmallIcon(R.drawable.ic_magazin_notification);
        notificationBuilder.setColor(context.getResources().getColor(R.color.magazine_notification_background));
        notificationBuilder.setCategory(Notification.CATEGORY_RECOMMENDATION);
        notificationBuilder.setShowWhen(true);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(breakingNewsText);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setChannelId("breaking_news_channel");
        // Auto-cancel removes the notification once it is tapped.
        notificationBuilder.setAutoCancel(true);

        return notificationBuilder.build();
    }

    @Override
    public boolean isFCMRequired() {
        // A token is needed only while magazine push is switched on.
        return magazinePreferenceManager.isEnabledForPush();
    }

    @Override
    public String getSupportedGCMType() {
        return PUSH_TYPE_NEWS;
    }
}
