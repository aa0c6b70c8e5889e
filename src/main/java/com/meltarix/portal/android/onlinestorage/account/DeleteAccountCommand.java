/*
 * Tears down all local state of one account. If the account is the autobackup account, it turns
 * backup off and empties the sync database. It then cancels and purges the account's transfers,
 * dismisses transfer notifications, and deletes the account's content-provider rows, timeline
 * tables and files. Finally it stops the queue worker service if no accounts remain. The injected
 * fields are filled in the constructor, before `doCommand` can run.
 */
package com.meltarix.portal.android.onlinestorage.account;

import android.content.Context;

import com.meltarix.portal.android.lib.commands.CommandException;
import com.meltarix.portal.android.lib.commands.CompletableCommand;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.mediabackup.SyncDatabaseHelper;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db.Contract;
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.persistency.TimelineStoreProvider;
import com.meltarix.portal.android.onlinestorage.service.QueueWorkerService;
import com.meltarix.portal.android.onlinestorage.transfer.TransferQueueHelper;
import com.meltarix.portal.android.onlinestorage.transfer.notification.TransferNotificationBuilder;
import com.meltarix.portal.android.onlinestorage.utils.FileUtils;

import javax.inject.Inject;

public class DeleteAccountCommand implements CompletableCommand {

    @Inject
    OnlineStorageAccountManager onlineStorageAccountManager;

    @Inject
    SyncDatabaseHelper syncDatabaseHelper;

    @Inject
    Context context;

    @Inject
    TransferQueueHelper helper;

    @Inject
    TimelineStoreProvider timelineStoreProvider;

    private final OnlineStorageAccount account;

    public DeleteAccountCommand(final OnlineStorageAccount account) {
        ComponentProvider.getApplicationComponent().inject(this);
        this.account = account;
    }

    @Override
    public void doCommand() throws CommandException {
        AccountId toDeleteAccountId = account.getAccountId();
        // This branch runs only when the deleted account owns autobackup.
        // `setAutobackupAccount(null)` also removes the stored preference and disables backup on
        // the `AutoUploadManager`.
        if (toDeleteAccountId.equals(onlineStorageAccountManager.getAutobackupAccountId())) {
            onlineStorageAccountManager.setAutobackupAccount(null);
            syncDatabaseHelper.emptyDatabase();
        }

        //clean up queue
        helper.markAllDownloadItemsCancelled(toDeleteAccountId);
        helper.markAllUploadItemsCancelled(toDeleteAccountId);
        helper.removeFinishedUploadItems(toDeleteAccountId);
        helper.removeFinishedDownloadItems(toDeleteAccountId);

        new TransferNotificationBuilder().dismissAllNotifications();

        // Delete all data from database that belongs to the account
        context.getContentResolver().delete(Contract.getAllTablesUri(toDeleteAccountId), null, new String[]{});

        //cleanup timeline tables
        timelineStoreProvider.provide(toDeleteAccountId).cleanUpTimeline();

        FileUtils.deleteAllFiles(toDeleteAccountId);

        // This reads the manager's live account map. When this command comes from
        // `cleanupAccount`, `performAccountDeletion` has already removed the account, so an empty
        // result means the last account is gone.
        if (onlineStorageAccountManager.getListOfAccounts().isEmpty()) {
            QueueWorkerService.stopService(context);
        }
    }
}
