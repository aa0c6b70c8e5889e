package com.meltarix.portal.commands.mail.rest;

import android.content.ContentValues;

import com.meltarix.portal.android.lib.RequestException;
import com.meltarix.portal.android.lib.commands.CommandException;
import com.meltarix.portal.database.providers.clients.MailProviderClient;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.network.MailCommunicator;
import com.meltarix.portal.network.MailCommunicatorProvider;

import java.util.Map;

import timber.log.Timber;

/**
 * Fills in the preview text of the mails of a local folder that have none yet.
 */
public class TextBodyDownloader {
    private final String accountUuid;
    private final long accountId;
    private final long folderId;

    public TextBodyDownloader(String accountUuid, long accountId, long folderId) {
        this.accountUuid = accountUuid;
        this.accountId = accountId;
        this.folderId = folderId;
    }

    /**
     * True when every mail of the folder has its preview now; a mail whose preview failed is
     * tried again on the next call.
     */
    public boolean download() throws CommandException {
        MailProviderClient mailProviderClient = new MailProviderClient(ComponentProvider.getApplicationComponent().getMailApplication());
        MailCommunicator communicator = new MailCommunicatorProvider().getMailCommunicator(accountUuid);
        boolean all = true;
        for (Map.Entry<Long, String> mail : mailProviderClient.getMailUidsWithoutPreview(folderId).entrySet()) {
            try {
                ContentValues values = new ContentValues();
                values.put("preview", communicator.getPreviewText(mail.getValue()));
                mailProviderClient.updateMail(mail.getKey(), values);
            } catch (RequestException e) {
                Timber.w(e, "No preview of mail %s in account %d", mail.getValue(), accountId);
                all = false;
            }
        }
        return all;
    }
}
