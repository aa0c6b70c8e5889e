package com.meltarix.portal;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.work.Configuration;

import com.evernote.android.job.JobApi;
import com.evernote.android.job.JobConfig;
import com.evernote.android.job.JobManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.meltarix.portal.account.Account;
import com.meltarix.portal.android.lib.commands.RxCommandExecutor;
import com.meltarix.portal.android.mail.tracking.Tracker;
import com.meltarix.portal.android.mail.tracking.data.IOLSessionType;
import com.meltarix.android.pgp.PgpModule;
import com.meltarix.portal.core.MailPgpModulePlugin;
import com.meltarix.portal.android.lib.moduleintegrator.module.Push;
import com.meltarix.portal.evernotejob.PacsRequestJob;
import com.meltarix.portal.evernotejob.MailSyncJob;
import com.meltarix.portal.helper.VersionCodeProvider;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.magazine.push.MagazinePushHandler;
import com.meltarix.portal.manager.MobsiManager;
import com.meltarix.portal.modules.MailHostApi;
import com.meltarix.portal.modules.ModuleType;
import com.meltarix.portal.modules.Modules;
import com.meltarix.portal.tracking.IndexPixelParameters;
import com.meltarix.portal.tracking.TrackingModulePlugin_Factory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import de.web.mobile.android.mail.R;

/**
 * WorkManager is initialised on first use from the configuration given here, as the app's
 * manifest does not start it.
 */
public class MailApplication extends Application implements Configuration.Provider {
    public static final String USER_OPTED_OUT = "USER_OPTED_OUT";
    private static final String REACH_TRACKING = "reach_tracking";
    private static final String BREAKING_NEWS_CHANNEL = "breaking_news_channel";

    private MailHostApi hostApi;

    private Modules modules;

    private MagazinePushHandler magazinePushHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        ComponentProvider.init(this);
        // What the tracking asks of the app
        Tracker.init(TrackingModulePlugin_Factory.newInstance(this, ComponentProvider.getApplicationComponent().getPreferences(),
                new VersionCodeProvider(this), this, new IndexPixelParameters(), false));
        // The job manager's own services are in the manifest, WorkManager's are not
        JobConfig.setApiEnabled(JobApi.WORK_MANAGER, false);
        JobManager.create(this).addJobCreator(new PacsRequestJob.Creator());
        PgpModule.init(this, new MailPgpModulePlugin(ComponentProvider.getApplicationComponent().getPreferences()));
        hostApi = new MailHostApi(this, ComponentProvider.getApplicationComponent().getPreferences());
        modules = Modules.start(this, hostApi);
        magazinePushHandler = new MagazinePushHandler();
        createNotificationChannels();
        // the app's configuration (COCOS) and the on-boarding wizard's are fetched at every start; the config blocks and
        // the wizard's store keep the last ones
        new RxCommandExecutor().execute(ComponentProvider.getApplicationComponent().getCocosCommandProvider().getCocosConfigCommand());
        new RxCommandExecutor().execute(ComponentProvider.getApplicationComponent().getCocosCommandProvider().getOnboardingUIConfigCommand());
        // The mail of the accounts and the daily service calls, in the background
        JobManager.instance().addJobCreator(new MailSyncJob.Creator());
        MailSyncJob.schedule();
    }

    private static final String SCREENSHOTS_ENABLED = "screenshots_enabled";

    /**
     * Whether the screens may be captured; off, they are FLAG_SECURE.
     */
    public static boolean isScreenshotsEnabled() {
        return ComponentProvider.getApplicationComponent().getMailApplication()
                .getSharedPreferences(GENERAL_SETTINGS, MODE_PRIVATE).getBoolean(SCREENSHOTS_ENABLED, false);
    }

    public static void setScreenshotsEnabled(boolean enabled) {
        ComponentProvider.getApplicationComponent().getMailApplication()
                .getSharedPreferences(GENERAL_SETTINGS, MODE_PRIVATE).edit().putBoolean(SCREENSHOTS_ENABLED, enabled).apply();
    }

    private static final String GENERAL_SETTINGS = "GeneralPreferencePreferences";

    public MailHostApi getHostApi() {
        return hostApi;
    }

    public Modules getModules() {
        return modules;
    }

    /**
     * The push handlers the messaging service serves: the app's news push and the started modules'.
     */
    public List<Push> getPushHandlers() {
        List<Push> handlers = new ArrayList<>();
        handlers.add(magazinePushHandler);
        for (ModuleType type : ModuleType.values()) {
            if (modules.get(type) != null) {
                handlers.add(modules.get(type).getPush());
            }
        }
        return handlers;
    }

    // What ads and tracking read of the app

    /**
     * The device's advertising id, or USER_OPTED_OUT while the user limits ad tracking.
     */
    public String getAdvertisingId() {
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(this);
            return info.isLimitAdTrackingEnabled() ? USER_OPTED_OUT : info.getId();
        } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            return null;
        }
    }

    /**
     * Reach measurement runs unless the user turned it off in the settings.
     */
    public boolean useReachTracking() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(REACH_TRACKING, true);
    }

    /**
     * Reach is measured by the Austrian body for users of the Austrian portal, else the German one.
     */
    public IOLSessionType provideIOLSessionType() {
        Account account = ComponentProvider.getApplicationComponent().getPreferences().getDefaultAccount();
        return account != null && "at".equalsIgnoreCase(new MobsiManager(account).getAddressCountryIso())
                ? IOLSessionType.OEWA : IOLSessionType.SZM;
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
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
