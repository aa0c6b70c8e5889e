package com.meltarix.portal.commands.mail.rest;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.account.AccountUnavailableException;
import com.meltarix.portal.android.lib.RequestException;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.network.MailCommunicatorProvider;

/**
 * The mail service's calls of the attachment screens.
 */
public class MailViewAttachmentNetworkExecutor {

    /**
     * Has the mail service store the attachment in the user's cloud storage; the stored file's
     * address (the attachment URI names the mail, as the headers give it).
     */
    public String getCloudUploadUrlForAttachment(long mailId, String attachmentUri, long accountId)
            throws AccountUnavailableException, RequestException {
        Account account = ComponentProvider.getApplicationComponent().getPreferences().getAccount(accountId);
        if (account == null) {
            throw new AccountUnavailableException("No account " + accountId + " of mail " + mailId);
        }
        return new MailCommunicatorProvider().getMailCommunicator(account.getUuid()).getCloudUploadUrl(attachmentUri);
    }
}
