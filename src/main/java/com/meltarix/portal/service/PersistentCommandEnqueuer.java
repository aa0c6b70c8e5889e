package com.meltarix.portal.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.database.providers.clients.FolderProviderClient;
import com.meltarix.portal.event.ListFoldersCompletedEvent;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.network.MailCommunicatorProvider;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

import javax.inject.Inject;

/**
 * Runs the mail commands that the screens ask for in the background, so that they outlive the
 * screen that asked.
 */
public class PersistentCommandEnqueuer {
    private static final String STORAGE_NAME = "persistent_commands";
    // an unforced folder listing is skipped when the last one is this recent
    private static final long FOLDER_LISTING_INTERVAL_MILLIS = 15 * 60 * 1000L;

    @Inject
    public PersistentCommandEnqueuer() {
    }

    /**
     * Lists the account's folders on the server into the mail database, then posts a sticky
     * ListFoldersCompletedEvent, also when the listing failed.
     */
    public void listFolders(long accountId, boolean force) {
        Context context = ComponentProvider.getApplicationComponent().getMailApplication();
        SharedPreferences storage = context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
        String lastListingKey = "lastFolderListing_" + accountId;
        if (!force && System.currentTimeMillis() - storage.getLong(lastListingKey, 0) < FOLDER_LISTING_INTERVAL_MILLIS) {
            EventBus.getDefault().postSticky(new ListFoldersCompletedEvent(accountId, true));
            return;
        }
        Completable.fromAction(() -> {
            Account account = ComponentProvider.getApplicationComponent().getPreferences().getAccount(accountId);
            if (account == null) {
                throw new IllegalStateException("No account " + accountId);
            }
            new FolderProviderClient(context).storeServerFolders(accountId,
                    new MailCommunicatorProvider().getMailCommunicator(account.getUuid()).getFolders());
            storage.edit().putLong(lastListingKey, System.currentTimeMillis()).apply();
        }).subscribeOn(Schedulers.io()).subscribe(
                () -> EventBus.getDefault().postSticky(new ListFoldersCompletedEvent(accountId, true)),
                error -> {
                    Timber.w(error, "Listing the folders of account %d failed", accountId);
                    EventBus.getDefault().postSticky(new ListFoldersCompletedEvent(accountId, false));
                });
    }
}
