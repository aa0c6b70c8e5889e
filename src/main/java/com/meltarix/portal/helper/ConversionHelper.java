package com.meltarix.portal.helper;

import com.meltarix.portal.database.providers.clients.FolderProviderClient;
import com.meltarix.portal.injection.ComponentProvider;

import java.text.DateFormat;

import javax.inject.Inject;

/**
 * Translates the server's identifiers into the mail database's, and formats dates for the screens.
 */
public class ConversionHelper {
    private static ConversionHelper instance;

    private final FolderProviderClient folderProviderClient;

    @Inject
    public ConversionHelper(FolderProviderClient folderProviderClient) {
        this.folderProviderClient = folderProviderClient;
    }

    /**
     * The app's instance, for the callers that are not injected.
     */
    public static synchronized ConversionHelper getInstance() {
        if (instance == null) {
            instance = new ConversionHelper(new FolderProviderClient(ComponentProvider.getApplicationComponent().getMailApplication()));
        }
        return instance;
    }

    /**
     * The local folder of the account's server folder, -1 when it is not stored.
     */
    public long getFolderId(long accountId, long serverFolderId) {
        return folderProviderClient.getFolderIdByServerId(accountId, serverFolderId);
    }

    /**
     * A new formatter per call: DateFormat is not thread-safe. Follows the default locale.
     */
    public DateFormat getDateFormat() {
        return DateFormat.getDateInstance(DateFormat.MEDIUM);
    }

    public DateFormat getTimeFormat() {
        return DateFormat.getTimeInstance(DateFormat.SHORT);
    }
}
