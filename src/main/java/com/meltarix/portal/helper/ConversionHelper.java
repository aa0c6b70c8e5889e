package com.meltarix.portal.helper;

import com.meltarix.portal.database.providers.clients.FolderProviderClient;

import javax.inject.Inject;

/**
 * Translates the server's identifiers into the mail database's.
 */
public class ConversionHelper {
    private final FolderProviderClient folderProviderClient;

    @Inject
    public ConversionHelper(FolderProviderClient folderProviderClient) {
        this.folderProviderClient = folderProviderClient;
    }

    /**
     * The local folder of the account's server folder, -1 when it is not stored.
     */
    public long getFolderId(long accountId, long serverFolderId) {
        return folderProviderClient.getFolderIdByServerId(accountId, serverFolderId);
    }
}
