package com.meltarix.portal.commands.mail.rest;

import com.meltarix.portal.android.lib.commands.Command;
import com.meltarix.portal.android.lib.commands.CommandException;
import com.meltarix.portal.network.responses.RestMessageHeaderResponse;

import java.util.List;

/**
 * The headers of a server folder's mails, newest first: at most numberOfElements (all when null),
 * narrowed by the additional conditions and, with a revision, to the mails changed since it.
 */
public class DownloadMessagesHeadersCommand implements Command<List<RestMessageHeaderResponse>> {
    private final FolderSearch search;

    public DownloadMessagesHeadersCommand(String accountId, String folderId, Integer numberOfElements, List<String> additionalConditions, String rev) {
        search = new FolderSearch(accountId, folderId, numberOfElements, additionalConditions, rev);
    }

    @Override
    public List<RestMessageHeaderResponse> doCommand() throws CommandException {
        return search.headers();
    }
}
