package com.meltarix.portal.android.onlinestorage.jobs;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.config.AutobackupConfig;
import com.meltarix.portal.android.onlinestorage.config.CrashTrackingConfig;
import com.meltarix.portal.android.onlinestorage.config.ExperimentalFeaturesConfig;
import com.meltarix.portal.android.onlinestorage.config.MonitoringConfig;
import com.meltarix.portal.android.onlinestorage.config.RegistrationConfig;
import com.meltarix.portal.android.onlinestorage.config.TrafficControlConfig;
import com.meltarix.portal.android.onlinestorage.config.UpsellingConfig;
import com.meltarix.portal.android.onlinestorage.config.cocos.ApplyAppSettingsCommandProvider;
import com.meltarix.portal.android.onlinestorage.deviceinfo.PackageInformation;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.mediabackup.advertising.AutoBackupAdvertising;
import com.meltarix.portal.android.onlinestorage.preferences.help.FaqCommandProvider;
import com.meltarix.portal.android.onlinestorage.preferences.help.FaqConfig;

import java.util.concurrent.TimeUnit;

/**
 * The module's evernote jobs: the COCOS app settings and help document within a day of the start
 * and then daily, while online, and a weekly clean-up of Glide's thumbnail disk cache while the
 * device is idle. Each schedule replaces an earlier one, so the job exists once; ModuleJobCreator
 * makes the jobs from their tags.
 */
public class ModuleJobScheduler {

    public static final String CONFIG_DOWNLOAD_TAG = "config_download_job_tag";
    public static final String GLIDE_DISK_CACHE_CLEAN_UP_TAG = "glide_disk_cache_clean_up_job_tag";

    public void scheduleConfigDownloadJobs() {
        // A window rather than a period: a periodic job would run at once, and the start is busy enough.
        new JobRequest.Builder(CONFIG_DOWNLOAD_TAG)
                .setExecutionWindow(TimeUnit.HOURS.toMillis(1), TimeUnit.DAYS.toMillis(1))
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .setUpdateCurrent(true)
                .build()
                .schedule();
    }

    public void scheduleGlideDiskCacheCleanUpJob() {
        new JobRequest.Builder(GLIDE_DISK_CACHE_CLEAN_UP_TAG)
                .setPeriodic(TimeUnit.DAYS.toMillis(7))
                .setRequiresDeviceIdle(true)
                .setUpdateCurrent(true)
                .build()
                .schedule();
    }

    /**
     * Jobs of one tag for several accounts, so none replaces another; the job asks nothing once
     * the account's call is done.
     */
    public void scheduleIncreaseQuotaJob(String accountUid) {
        com.evernote.android.job.util.support.PersistableBundleCompat extras = new com.evernote.android.job.util.support.PersistableBundleCompat();
        extras.putString(IncreaseQuotaJob.ACCOUNT_UID_KEY, accountUid);
        new JobRequest.Builder(IncreaseQuotaJob.TAG)
                .setExtras(extras)
                .setExecutionWindow(1, TimeUnit.HOURS.toMillis(1))
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .build()
                .schedule();
    }

    public static class ConfigDownloadJob extends Job {

        @NonNull
        @Override
        protected Result onRunJob(@NonNull Params params) {
            Context context = ComponentProvider.getApplicationComponent().getContext();
            OnlineStorageAccountManager accounts = ComponentProvider.getApplicationComponent().getOnlineStorageAccountManager();
            new ApplyAppSettingsCommandProvider(context, accounts, new PackageInformation(context), new CrashTrackingConfig(context),
                    new AutoBackupAdvertising(context), new MonitoringConfig(context), new RegistrationConfig(context),
                    new AutobackupConfig(context), new UpsellingConfig(context), new TrafficControlConfig(context),
                    new ExperimentalFeaturesConfig(context)).getApplyAppSettingsCommand().doCommand();
            new FaqCommandProvider(context, accounts, new PackageInformation(context), new FaqConfig(context)).getCommand().doCommand();
            new ModuleJobScheduler().scheduleConfigDownloadJobs();
            return Result.SUCCESS;
        }
    }

    public static class GlideDiskCacheCleanUpJob extends Job {

        @NonNull
        @Override
        protected Result onRunJob(@NonNull Params params) {
            Glide.get(getContext()).clearDiskCache();
            return Result.SUCCESS;
        }
    }
}
