/*
 * Builds a fixed list of search conditions once in the constructor. Each headers() call sends that
 * list as one search sorted by INTERNALDATE descending and returns the mail headers from the
 * answer. DownloadMessagesHeadersCommand uses it this way.
 */
package com.meltarix.portal.commands.mail.rest;

import com.meltarix.portal.android.lib.RequestException;
import com.meltarix.portal.android.lib.commands.CommandException;
import com.meltarix.portal.commands.NetworkCommandHelper;
import com.meltarix.portal.network.MailCommunicatorProvider;
import com.meltarix.portal.network.requests.SearchMailsBody;
import com.meltarix.portal.network.responses.RestMessageHeaderResponse;
import com.meltarix.portal.network.responses.RestMessagesHeadersListResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * A server search within one folder, the way the header and id sync commands ask for mails.
 */
final class FolderSearch {
    private static final String FOLDER_CONDITION_NAME = "mail.folder:";
    private static final String REVISION_MIN_CONDITION_NAME = "mail.revision.min:";

    private final String accountUuid;
    private final List<String> conditions = new ArrayList<>();
    private final int pageSize;

    FolderSearch(String accountUuid, String folderServerId, Integer numberOfElements, List<String> additionalConditions, String revision) {
        this.accountUuid = accountUuid;
        // Null means no limit: the page size becomes Integer.MAX_VALUE.
        this.pageSize = numberOfElements != null ? numberOfElements : Integer.MAX_VALUE;
        conditions.add(FOLDER_CONDITION_NAME + folderServerId);
        if (additionalConditions != null) {
            conditions.addAll(additionalConditions);
        }
        // With folder 42 and revision 17, the list ends with mail.revision.min:17. It is added
        // only if the extra conditions do not already hold exactly that string.
        if (revision != null && !conditions.contains(REVISION_MIN_CONDITION_NAME + revision)) {
            conditions.add(REVISION_MIN_CONDITION_NAME + revision);
        }
    }

    List<RestMessageHeaderResponse> headers() throws CommandException {
        try {
            Response<RestMessagesHeadersListResponse> response = new MailCommunicatorProvider().getMailCommunicator(accountUuid)
                    .searchForMessages(new SearchMailsBody(conditions, 0, pageSize, "INTERNALDATE desc", null, true));
            // A non-2xx answer or an empty body becomes a CommandException that carries the status
            // code and message.
            if (!response.isSuccessful() || response.body() == null) {
                throw new CommandException("Folder search failed: " + response.code() + " " + response.message());
            }
            return response.body().getMails();
        } catch (RequestException e) {
            NetworkCommandHelper.handleRequestException(e);
            // This line is reached if the helper returns, so every RequestException still ends the
            // search with an exception and never with a missing list.
            throw new CommandException("Folder search failed", e);
        }
    }
}
