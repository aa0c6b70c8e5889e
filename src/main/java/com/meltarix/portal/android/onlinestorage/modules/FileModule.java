/*
 * Connects the online storage module to its host. The constructor records the debug flag, and
 * onCreate builds the account manager, sets up dependency injection, content URIs and the job
 * creator, then hands startup work to an executor. The remaining methods give the host the
 * module's push, settings, fragment, account-event and intent handlers. onCreate has to run before
 * those getters are of use, since the injected fields and the account manager are only set there.
 * Push is not supported, and the module always reports itself as enabled.
 */
package com.meltarix.portal.android.onlinestorage.modules;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.evernote.android.job.JobManager;
import com.meltarix.portal.android.lib.commands.RxCommandExecutor;
import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi;
import com.meltarix.portal.android.lib.moduleintegrator.module.AccountEvents;
import com.meltarix.portal.android.lib.moduleintegrator.module.Fragments;
import com.meltarix.portal.android.lib.moduleintegrator.module.IntentResolver;
import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleApi;
import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleFragmentApi;
import com.meltarix.portal.android.lib.moduleintegrator.module.Push;
import com.meltarix.portal.android.lib.moduleintegrator.module.Settings;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.fragment.navigation.NavigationDrawerFragment;
import com.meltarix.portal.android.onlinestorage.fragment.navigation.SmartDriveFragment;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.jobs.ModuleJobCreator;
import com.meltarix.portal.android.onlinestorage.jobs.ModuleJobScheduler;
import com.meltarix.portal.android.onlinestorage.jobs.UploadQueueRetryingJob;
import com.meltarix.portal.android.onlinestorage.mediabackup.AutoUploadManager;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db.Contract;
import com.meltarix.portal.android.onlinestorage.preferences.SettingsActivity;
import com.meltarix.portal.android.onlinestorage.transfer.TransferQueueHelper;

import javax.inject.Inject;

import io.jaldenia.debugdrawer.timber.data.LumberYard;

import timber.log.Timber;

public class FileModule implements ModuleApi {

    @Inject
    AutoUploadManager autoUploadManager;

    private OnlineStorageAccountManager manager;

    @Inject
    ModuleJobScheduler jobScheduler;

    @Inject
    RxCommandExecutor rxCommandExecutor;

    @SuppressWarnings("unused")
    public FileModule(boolean isDebug) {
        // The debug flag is stored statically in HostBuildConfig and read back in onCreate to
        // decide whether to plant the debug log tree.
        HostBuildConfig.setIsDebug(isDebug);
    }

    @Override
    public void onCreate(@NonNull Context context, @NonNull HostApi moduleHost, boolean isSmartModule) {
        if (HostBuildConfig.isDebug()) {
            LumberYard lumberYard = LumberYard.getInstance(context);
            // A failure while cleaning up old logs is swallowed so that the tree is still planted
            // below.
            try {
                lumberYard.cleanUp();
            } catch (Exception e) {
                // ignored
            }
            Timber.plant(lumberYard.tree());
        }
        // The manager is created first because ComponentProvider.init receives it and
        // getAccountEventsHandler returns it.
        manager = new OnlineStorageAccountManager(context, moduleHost);
        ComponentProvider.init(context, manager, this, moduleHost);
        // Injection has to follow init and come before initAsyncComponents, which uses the
        // injected executor, scheduler and auto upload manager.
        ComponentProvider.getApplicationComponent().inject(this);
        Contract.initBaseUris(context);

        JobManager jobManager = JobManager.create(context);
        // The job creator is registered here, before the startup block schedules any jobs.
        jobManager.addJobCreator(new ModuleJobCreator());

        initAsyncComponents();
    }

    private void initAsyncComponents() {
        // All startup work below is passed to rxCommandExecutor as one block instead of running
        // directly inside onCreate; within the block the steps run in the order written.
        rxCommandExecutor.execute(() -> {
            TransferQueueHelper transferQueueHelper = ComponentProvider.getApplicationComponent().getTransferQueueHelper();
            // Progress left in the transfer queue is cleared before kickTransferServices starts
            // transfers again at the end of this block.
            transferQueueHelper.clearProgressInQueue();
            autoUploadManager.startOrStopAutoUpload();
            // The storage bonus of an account whose call is not done yet, e.g. one that failed
            for (com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount account : manager.getListOfAccounts()) {
                if (!account.isIncreaseQuotaCallDone()) {
                    jobScheduler.scheduleIncreaseQuotaJob(account.getAccountId().getValue());
                }
            }
            jobScheduler.scheduleConfigDownloadJobs();
            jobScheduler.scheduleGlideDiskCacheCleanUpJob();
            // The upload retry job stays scheduled only while auto upload is on and no queued item
            // failed on exceeded quota; in any other case it is cancelled, so a retry scheduled
            // earlier does not keep running.
            if (autoUploadManager.isAutoUploadEnabled() && !transferQueueHelper.hasQuotaExceededFailedItem()) {
                new UploadQueueRetryingJob.Scheduler().schedule();
            } else {
                new UploadQueueRetryingJob.Scheduler().cancel();
            }
            transferQueueHelper.kickTransferServices();
        });
    }

    @NonNull
    @Override
    public Push getPush() {
        // Every push callback is a no-op and the GCM type is empty, matching isPushSupported
        // returning false and the empty sender id.
        return new Push() {
            @Override
            public void registerPush(String token) {
                // nothing todo
            }

            @Override
            public boolean isFCMRequired() {
                return false;
            }

            @Override
            public String getSupportedGCMType() {
                return "";
            }

            @Override
            public void handlePushMessage(Intent message) {
                // nothing todo
            }
        };
    }

    @NonNull
    @Override
    public Settings getSettings() {
        return context -> new Intent(context, SettingsActivity.class);
    }

    @NonNull
    @Override
    public Fragments getFragments() {
        return new FileFragments();
    }

    @NonNull
    @Override
    public AccountEvents getAccountEventsHandler() {
        // Account events go to the same manager built in onCreate; before onCreate has run this
        // returns null.
        return manager;
    }

    @NonNull
    @Override
    public IntentResolver getIntentResolver() {
        return new OnlineStorageIntentResolver();
    }


    @Override
    public void accountDeleted(@NonNull String deletedAccountName) {
        // no-op
    }

    @NonNull
    @Override
    public String getGCMSenderId(@NonNull Context context) {
        return "";
    }

    @Override
    public boolean isPushSupported() {
        return false;
    }

    @Override
    public boolean shouldModuleBeEnabled(@NonNull Context context) {
        return true;
    }

    /**
     * Supplies the module's fragments to the host; only the navigation drawer receives the saved
     * fragment state, while the main fragment is created fresh and ignores fragmentState.
     */
    private static class FileFragments implements Fragments {

        @NonNull
        @Override
        public Fragment getNavigationDrawerFragment(@NonNull Bundle fragmentState) {
            return NavigationDrawerFragment.newInstance(fragmentState);
        }

        @NonNull
        @Override
        public String getNavigationDrawerFragmentTag() {
            return NavigationDrawerFragment.TAG;
        }

        @NonNull
        @Override
        public ModuleFragmentApi getMainFragment(Bundle fragmentState) {
            return SmartDriveFragment.newInstance();
        }
    }
}
