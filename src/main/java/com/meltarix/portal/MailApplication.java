package com.meltarix.portal;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.evernote.android.job.JobManager;
import com.meltarix.android.pgp.PgpModule;
import com.meltarix.portal.core.MailPgpModulePlugin;
import com.meltarix.portal.evernotejob.PacsRequestJob;
import com.meltarix.portal.injection.ComponentProvider;

import de.web.mobile.android.mail.R;

public class MailApplication extends Application {
    private static final String BREAKING_NEWS_CHANNEL = "breaking_news_channel";

    @Override
    public void onCreate() {
        super.onCreate();
        ComponentProvider.init(this);
        JobManager.create(this).addJobCreator(new PacsRequestJob.Creator());
        PgpModule.init(this, new MailPgpModulePlugin(ComponentProvider.getApplicationComponent().getPreferences()));
        createNotificationChannels();
    }

    /**
     * The breaking-news pushes (MagazinePushHandler) post to their own channel.
     */
    private void createNotificationChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    BREAKING_NEWS_CHANNEL, getString(R.string.magazine_breaking_news_channel_name), NotificationManager.IMPORTANCE_HIGH));
        }
    }
}
