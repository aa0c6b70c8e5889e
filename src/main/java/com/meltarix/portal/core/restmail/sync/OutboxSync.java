package com.meltarix.portal.core.restmail.sync;

import android.content.Context;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.database.providers.clients.FolderProviderClient;
import com.meltarix.portal.database.providers.clients.MailProviderClient;

/**
 * The outbox is the device's own: its mails wait for the send queue, the server has no copy to
 * compare with. A refresh only tells whether mails are waiting and ends the folder's refresh.
 */
class OutboxSync implements FolderSync {
    private final MailProviderClient mailProviderClient;
    private final FolderProviderClient folderProviderClient;

    OutboxSync(Context context, MailProviderClient mailProviderClient, FolderProviderClient folderProviderClient) {
        this.mailProviderClient = mailProviderClient;
        this.folderProviderClient = folderProviderClient;
    }

    /**
     * True while mails wait in the outbox.
     */
    @Override
    public boolean preSync(Account account, long folderId) {
        return !mailProviderClient.getMailUidsByDate(folderId, Long.MIN_VALUE).isEmpty();
    }

    @Override
    public void sync(Account account, long folderId) {
        folderProviderClient.updateFolderLastSync(folderId, System.currentTimeMillis());
        folderProviderClient.updateFolderCurrentlyRefreshing(folderId, false);
    }

    @Override
    public void loadMore(Account account, long folderId) {
        sync(account, folderId);
    }
}
