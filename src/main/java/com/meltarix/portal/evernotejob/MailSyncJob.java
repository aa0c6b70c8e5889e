package com.meltarix.portal.evernotejob;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;
import com.evernote.android.job.JobRequest;
import com.meltarix.portal.account.Account;
import com.meltarix.portal.account.AccountUnavailableException;
import com.meltarix.portal.android.database.MailProvider;
import com.meltarix.portal.android.lib.RequestException;
import com.meltarix.portal.android.lib.commands.CommandException;
import com.meltarix.portal.commands.DoAdditionalServiceCommand;
import com.meltarix.portal.commands.housekeeping.CompressMailDbsCommand;
import com.meltarix.portal.core.restmail.sync.MailSyncer;
import com.meltarix.portal.database.orm.MailFolder;
import com.meltarix.portal.database.providers.clients.FolderProviderClient;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.network.MailCommunicatorProvider;
import com.meltarix.portal.trackingcrashes.CrashManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Keeps the accounts' mail in step with the server in the background: lists each available
 * account's folders, then has the MailSyncer check its outbox and sync each folder whose sync is on
 * (the smart inbox's among them); last the daily service calls (DoAdditionalServiceCommand) and the
 * vacuum of the mail database (CompressMailDbsCommand).
 */
public class MailSyncJob extends Job {
    public static final String TAG = "MailSyncJob";
    private static final long INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(15);

    /**
     * Every 15 minutes while the device is online; a schedule made before is replaced.
     */
    public static void schedule() {
        new JobRequest.Builder(TAG).setPeriodic(INTERVAL_MILLIS).setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .setUpdateCurrent(true).build().schedule();
    }

    @NonNull
    @Override
    protected Result onRunJob(@NonNull Params params) {
        syncAccounts();
        return Result.SUCCESS;
    }

    /**
     * An account whose folders cannot be listed waits for the next run; a folder's failed sync is
     * the folder sync's to handle.
     */
    public void syncAccounts() {
        MailSyncer mailSyncer = ComponentProvider.getApplicationComponent().getMailSyncer();
        Context context = ComponentProvider.getApplicationComponent().getApplicationContext();
        for (Account account : ComponentProvider.getApplicationComponent().getPreferences().getAvailableAccounts()) {
            try {
                new FolderProviderClient(context).storeServerFolders(account.getId(),
                        new MailCommunicatorProvider().getMailCommunicator(account.getUuid()).getFolders());
            } catch (AccountUnavailableException | RequestException e) {
                Timber.w(e, "Folders of account %s not listed", account.getUuid());
                continue;
            }
            mailSyncer.performOutboxFolderPreSync(account);
            for (MailFolder folder : syncedFolders(context, account.getId())) {
                if (folder.getType() != 4 && mailSyncer.preSync(account, folder)) {
                    mailSyncer.sync(account, folder);
                }
            }
        }
        try {
            new DoAdditionalServiceCommand(null).doCommand();
        } catch (CommandException e) {
            Timber.w(e, "Daily service calls failed");
        }
        new CompressMailDbsCommand(context, ComponentProvider.getApplicationComponent().getPreferences(), new CrashManager())
                .executeVacuumCommand();
    }

    private static List<MailFolder> syncedFolders(Context context, long accountId) {
        List<MailFolder> folders = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(MailProvider.getFolderUri(context),
                FolderProviderClient.getFolderProjection(), "account_id = ? AND sync_enabled = 1",
                new String[]{String.valueOf(accountId)}, "sorting_path")) {
            while (cursor != null && cursor.moveToNext()) {
                folders.add(MailFolder.fromCursor(cursor));
            }
        }
        return folders;
    }

    /**
     * Creates the job for the job manager (MailApplication).
     */
    public static class Creator implements JobCreator {
        @Override
        public Job create(@NonNull String tag) {
            return TAG.equals(tag) ? new MailSyncJob() : null;
        }
    }
}
