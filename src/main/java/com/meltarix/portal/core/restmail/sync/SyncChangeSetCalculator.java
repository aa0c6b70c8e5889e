package com.meltarix.portal.core.restmail.sync;

import com.meltarix.portal.database.providers.clients.MailProviderClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Compares a folder's stored mails with a page of the server's list: which uids are new, and which
 * stored ones within the page's time span the server no longer has.
 */
class SyncChangeSetCalculator {
    private final MailProviderClient mailProviderClient;

    SyncChangeSetCalculator(MailProviderClient mailProviderClient) {
        this.mailProviderClient = mailProviderClient;
    }

    /**
     * The server uids not stored in the folder yet.
     */
    List<String> newUids(long folderId, Collection<String> serverUids) {
        Set<String> stored = new HashSet<>(mailProviderClient.getMailUidsByDate(folderId, Long.MIN_VALUE).keySet());
        List<String> added = new ArrayList<>();
        for (String uid : serverUids) {
            if (!stored.contains(uid)) {
                added.add(uid);
            }
        }
        return added;
    }

    /**
     * The stored uids no older than the oldest mail of the page that the page does not hold.
     */
    List<String> removedUids(long folderId, Collection<String> serverUids, long oldestDateOfPage) {
        List<String> removed = new ArrayList<>();
        for (Map.Entry<String, Long> stored : mailProviderClient.getMailUidsByDate(folderId, oldestDateOfPage).entrySet()) {
            if (!serverUids.contains(stored.getKey())) {
                removed.add(stored.getKey());
            }
        }
        return removed;
    }
}
