/*
 * preSync marks the folder as refreshing, and once a fetch has been tried, sync or loadMore clears
 * the mark through updateFolderSyncState; the last sync time is recorded only on success. Both
 * fetch a page of headers through CommandFactory commands, normalize their uris, store them
 * through RestUiController and then notify the mail table. The folder's sync point date links the
 * two: sync only moves it back when its page reaches older, while loadMore requests from it and
 * moves it to its page's oldest date. A CommandException from the fetch goes to the
 * MailSyncExceptionHandler.
 */
package com.meltarix.portal.core.restmail.sync;

import android.content.Context;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.adapter.RestUiController;
import com.meltarix.portal.ads.inboxad.InboxAdDeleter;
import com.meltarix.portal.ads.inboxad.UimInboxAdLoader;
import com.meltarix.portal.android.lib.commands.CommandException;
import com.meltarix.portal.commands.mail.CommandFactory;
import com.meltarix.portal.commands.mail.rest.SearchRequestExecutor;
import com.meltarix.portal.database.orm.MailFolder;
import com.meltarix.portal.database.providers.clients.FolderProviderClient;
import com.meltarix.portal.database.providers.clients.MailProviderClient;
import com.meltarix.portal.network.responses.RestMessageHeaderResponse;
import com.meltarix.portal.notifications.message.MessageNotificationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The sync of a server folder: the newest page of its headers on sync, the next older page on
 * loadMore. Mails the server dropped within a page's time span are deleted, new inbox mails are
 * announced. Stored uids carry the search results' "../../Mail/" prefix, so both find one row.
 */
class BaseFolderSync implements FolderSync {
    static final String MAIL_URI_PREFIX = "../../Mail/";
    private static final int INITIAL_PAGE_SIZE = 50;
    private static final int PAGE_SIZE = 25;
    /**
     * Compared with the folder's type to decide whether new mails are announced.
     */
    private static final int TYPE_INBOX = 0;

    private final RestUiController restUiController;
    private final MessageNotificationManager messageNotificationManager;
    private final FolderProviderClient folderProviderClient;
    private final MailProviderClient mailProviderClient;
    private final SyncPreferences syncPreferences;
    private final CommandFactory commandFactory;
    private final SyncChangeSetCalculator syncChangeSetCalculator;
    private final MailSyncExceptionHandler mailSyncExceptionHandler;

    BaseFolderSync(RestUiController restUiController, MessageNotificationManager messageNotificationManager,
                   FolderProviderClient folderProviderClient, MailProviderClient mailProviderClient, SyncPreferences syncPreferences,
                   CommandFactory commandFactory, SyncChangeSetCalculator syncChangeSetCalculator, UimInboxAdLoader uimInboxAdLoader,
                   InboxAdDeleter inboxAdDeleter, MailSyncExceptionHandler mailSyncExceptionHandler,
                   SearchRequestExecutor searchRequestExecutor) {
        this.restUiController = restUiController;
        this.messageNotificationManager = messageNotificationManager;
        this.folderProviderClient = folderProviderClient;
        this.mailProviderClient = mailProviderClient;
        this.syncPreferences = syncPreferences;
        this.commandFactory = commandFactory;
        this.syncChangeSetCalculator = syncChangeSetCalculator;
        this.mailSyncExceptionHandler = mailSyncExceptionHandler;
    }

    /**
     * The SyncChangeSetCalculator is built over the same MailProviderClient that stores and
     * deletes the rows, so both read the same mail rows.
     */
    static BaseFolderSync createBaseFolderSync(Context context, FolderProviderClient folderProviderClient,
                                               MailProviderClient mailProviderClient, UimInboxAdLoader uimInboxAdLoader,
                                               InboxAdDeleter inboxAdDeleter, MailSyncExceptionHandler mailSyncExceptionHandler,
                                               SearchRequestExecutor searchRequestExecutor,
                                               MessageNotificationManager messageNotificationManager) {
        return new BaseFolderSync(new RestUiController(), messageNotificationManager, folderProviderClient, mailProviderClient,
                new SyncPreferences(context), new CommandFactory(), new SyncChangeSetCalculator(mailProviderClient), uimInboxAdLoader,
                inboxAdDeleter, mailSyncExceptionHandler, searchRequestExecutor);
    }

    @Override
    public boolean preSync(Account account, long folderId) {
        // Sets the refreshing flag that sync and loadMore clear; preSync always returns true.
        folderProviderClient.updateFolderCurrentlyRefreshing(folderId, true);
        return true;
    }

    @Override
    public void sync(Account account, long folderId) {
        MailFolder folder = folderProviderClient.getMailFolder(folderId);
        if (folder == null) {
            return;
        }
        try {
            List<RestMessageHeaderResponse> headers = commandFactory.getDownloadMessagesSyncCommand(account.getUuid(),
                    String.valueOf(folder.getServerId()), pageSize(INITIAL_PAGE_SIZE)).doCommand();
            List<String> uids = prefix(headers);
            // The last header is taken as the page's oldest, so the page is expected newest first;
            // an empty page gives Long.MIN_VALUE.
            long oldest = headers.isEmpty() ? Long.MIN_VALUE : headers.get(headers.size() - 1).getInternalDate();
            // Computed before any rows are deleted or inserted, so the comparison is against the
            // rows stored before this sync.
            List<String> added = syncChangeSetCalculator.newUids(folderId, uids);
            mailProviderClient.deleteMailsOfFolder(folderId, syncChangeSetCalculator.removedUids(folderId, uids, oldest));
            Long syncPoint = mailProviderClient.getSyncPointDateMillis(account.getId(), folderId);
            // The sync point only moves back: with a stored point of 1000 and an oldest of 800 it
            // becomes 800, with an oldest of 1200 it stays at 1000.
            if (syncPoint == null || syncPoint > oldest) {
                folderProviderClient.updateFolderSyncPointDate(folderId, oldest);
            }
            // The earlier of the page's oldest date and the previous sync point is handed on with
            // the headers, e.g. min(1200, 1000) = 1000.
            restUiController.insertMailsFromSearchIntoFolder(account.getId(), folderId, headers, Math.min(oldest,
                    syncPoint != null ? syncPoint : oldest));
            // A first sync (no sync point before it) announces nothing, and only inbox-type
            // folders announce; the count is the number of uids new to this folder.
            if (syncPoint != null && folder.getType() == TYPE_INBOX && !added.isEmpty()) {
                messageNotificationManager.notifyNewMails(account, added.size());
            }
            updateFolderSyncState(folderId, true);
        } catch (CommandException e) {
            mailSyncExceptionHandler.handle(account, folderId, e);
            updateFolderSyncState(folderId, false);
        }
        // Runs after success and failure alike, so observers re-query in both cases.
        mailProviderClient.notifyMailTableChanged();
    }

    @Override
    public void loadMore(Account account, long folderId) {
        MailFolder folder = folderProviderClient.getMailFolder(folderId);
        Long syncPoint = mailProviderClient.getSyncPointDateMillis(account.getId(), folderId);
        if (folder == null || syncPoint == null) {
            // nothing synced yet, so the first page comes first
            sync(account, folderId);
            return;
        }
        try {
            // The stored sync point is passed on, so the request continues from the last page
            // loaded.
            List<RestMessageHeaderResponse> headers = commandFactory.getDownloadMessagesBeforeSyncCommand(account.getUuid(),
                    String.valueOf(folder.getServerId()), pageSize(PAGE_SIZE), syncPoint).doCommand();
            // Called only to rewrite each header's uri in place; the returned list is not needed
            // here.
            prefix(headers);
            // An empty page leaves the sync point and the stored mails as they were, but still
            // counts as a successful sync.
            if (!headers.isEmpty()) {
                long oldest = headers.get(headers.size() - 1).getInternalDate();
                folderProviderClient.updateFolderSyncPointDate(folderId, oldest);
                restUiController.insertMailsFromSearchIntoFolder(account.getId(), folderId, headers, oldest);
            }
            updateFolderSyncState(folderId, true);
        } catch (CommandException e) {
            mailSyncExceptionHandler.handle(account, folderId, e);
            updateFolderSyncState(folderId, false);
        }
        mailProviderClient.notifyMailTableChanged();
    }

    /**
     * Ends a refresh of the folder; a successful one is its last sync.
     */
    void updateFolderSyncState(long folderId, boolean successful) {
        if (successful) {
            folderProviderClient.updateFolderLastSync(folderId, System.currentTimeMillis());
        }
        folderProviderClient.updateFolderCurrentlyRefreshing(folderId, false);
    }

    /**
     * When the debug override is enabled, one size from SyncPreferences replaces both the initial
     * and the later page size.
     */
    private int pageSize(int appPageSize) {
        return syncPreferences.isDebugOverrideEnabled() ? syncPreferences.getDebugPageSize() : appPageSize;
    }

    private static List<String> prefix(List<RestMessageHeaderResponse> headers) {
        List<String> uids = new ArrayList<>();
        for (RestMessageHeaderResponse header : headers) {
            // Uris that already carry the prefix are kept, so prefixing twice does no harm: "123"
            // becomes "../../Mail/123", and "../../Mail/123" stays as it is.
            if (!header.getMailURI().startsWith(MAIL_URI_PREFIX)) {
                header.setMailURI(MAIL_URI_PREFIX + header.getMailURI());
            }
            uids.add(header.getMailURI());
        }
        return uids;
    }
}
