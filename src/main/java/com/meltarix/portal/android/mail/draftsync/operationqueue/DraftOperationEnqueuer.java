/*
 * Keeps a persisted set of pending uploads, each an "accountId:mailId" string in private
 * preferences. enqueueUpload adds one entry. triggerDraftOperations walks a snapshot, calls
 * DraftRepo.uploadDraft for each entry whose account still exists, and removes the entry
 * afterwards. Both methods are synchronized on the instance, so one instance's adds and removals
 * do not overwrite each other.
 */
package com.meltarix.portal.android.mail.draftsync.operationqueue;

import android.content.Context;
import android.content.SharedPreferences;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.android.mail.draftsync.DraftRepo;
import com.meltarix.portal.injection.ComponentProvider;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

/**
 * The drafts waiting for their upload ("accountId:mailId") to the drafts service of the new draft
 * sync, kept across restarts until they ran.
 */
public class DraftOperationEnqueuer {
    private static final String STORAGE_NAME = "draft_operations";
    private static final String UPLOADS = "uploads";

    private final SharedPreferences storage;

    @Inject
    public DraftOperationEnqueuer(Context context) {
        storage = context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
    }

    public synchronized void enqueueUpload(long accountId, long mailId) {
        // The set is copied before adding because the one getStringSet returns must not be
        // modified; being a set, it stores a draft enqueued twice only once.
        Set<String> uploads = new HashSet<>(storage.getStringSet(UPLOADS, new HashSet<>()));
        uploads.add(accountId + ":" + mailId);
        // commit() writes synchronously, so the entry is on disk before the method returns.
        storage.edit().putStringSet(UPLOADS, uploads).commit();
    }

    /**
     * Runs the queued uploads; those of removed accounts are dropped.
     */
    public synchronized void triggerDraftOperations() {
        Context context = ComponentProvider.getApplicationComponent().getMailApplication();
        for (String upload : new HashSet<>(storage.getStringSet(UPLOADS, new HashSet<>()))) {
            String[] ids = upload.split(":");
            Account account = ComponentProvider.getApplicationComponent().getPreferences().getAccount(Long.parseLong(ids[0]));
            if (account != null) {
                DraftRepo.uploadDraft(context, account, Long.parseLong(ids[1]));
            }
            // The stored set is reread and the entry removed after each attempt, whether or not it
            // succeeded, since uploadDraft reports no result.
            Set<String> left = new HashSet<>(storage.getStringSet(UPLOADS, new HashSet<>()));
            left.remove(upload);
            storage.edit().putStringSet(UPLOADS, left).commit();
        }
    }
}
