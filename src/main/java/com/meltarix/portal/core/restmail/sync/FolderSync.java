package com.meltarix.portal.core.restmail.sync;

import com.meltarix.portal.account.Account;

/**
 * The sync of one kind of folder (local folder id): preSync before a refresh, sync for the first
 * page, loadMore for the next one.
 */
public interface FolderSync {

    /**
     * False when the folder has nothing to sync now.
     */
    boolean preSync(Account account, long folderId);

    void sync(Account account, long folderId);

    void loadMore(Account account, long folderId);
}
