package com.meltarix.portal.core.restmail.sync;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.commands.NoNetworkCommandException;
import com.meltarix.portal.trackingcrashes.CrashManager;

import javax.inject.Inject;

import timber.log.Timber;

/**
 * What a failed folder sync leaves behind: a missing network is expected and only logged, any
 * other failure is reported as a handled crash.
 */
public class MailSyncExceptionHandler {
    private final CrashManager crashManager;

    @Inject
    public MailSyncExceptionHandler(CrashManager crashManager) {
        this.crashManager = crashManager;
    }

    void handle(Account account, long folderId, Exception exception) {
        if (exception instanceof NoNetworkCommandException) {
            Timber.i(exception, "Folder %d of %s not synced: no network", folderId, account.getUuid());
        } else {
            Timber.e(exception, "Folder %d of %s not synced", folderId, account.getUuid());
            crashManager.submitHandledCrash(exception, "Folder sync failed");
        }
    }
}
