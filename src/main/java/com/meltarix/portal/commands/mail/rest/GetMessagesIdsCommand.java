package com.meltarix.portal.commands.mail.rest;

import com.meltarix.portal.android.lib.commands.Command;
import com.meltarix.portal.android.lib.commands.CommandException;
import com.meltarix.portal.network.responses.RestMessageHeaderResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The uids of all mails of a server folder that meet the condition (and changed since the
 * revision, when given), newest first.
 */
public class GetMessagesIdsCommand implements Command<List<String>> {
    private final FolderSearch search;

    public GetMessagesIdsCommand(String accountId, String folderId, String condition, String revision) {
        search = new FolderSearch(accountId, folderId, null, Collections.singletonList(condition), revision);
    }

    @Override
    public List<String> doCommand() throws CommandException {
        List<String> ids = new ArrayList<>();
        for (RestMessageHeaderResponse header : search.headers()) {
            ids.add(header.getMailURI());
        }
        return ids;
    }
}
