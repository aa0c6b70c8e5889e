/*
 * A started service that opens a news article's URL in a viewer when it gets the package-scoped
 * open-news action, then stops itself. Intents with other actions, or none, only stop it.
 */
package com.meltarix.portal.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import timber.log.Timber;

/**
 * Runs what a tapped mail or news notification asks for; the breaking-news one opens its article.
 */
public class MessageNotificationIntentHandlingService extends Service {
    public static final String URL_EXTRA = "URL_EXTRA";

    public static String getPendingIntentActionOpenNewsUrl(Context context) {
        // Prefixing the package name keeps this action apart from the actions of other apps.
        return context.getPackageName() + ".action.OPEN_NEWS_URL";
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && getPendingIntentActionOpenNewsUrl(this).equals(intent.getAction())) {
            String url = intent.getStringExtra(URL_EXTRA);
            if (url != null && !url.isEmpty()) {
                // FLAG_ACTIVITY_NEW_TASK is needed because a Service context has no task to start
                // an activity into.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else {
                Timber.w("News notification without its article");
            }
        }
        // Stopping by startId ends the service only if no newer start has arrived;
        // START_NOT_STICKY keeps the system from restarting it after it is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
