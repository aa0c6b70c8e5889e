package com.meltarix.portal.cloud;

import android.content.ContentResolver;

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db.Contract;
import com.meltarix.portal.injection.ComponentProvider;

/**
 * The mail app's access to the cloud storage module's database (SmartDriveContentProvider).
 */
public final class SmartDriveContentProviderHelper {

    private SmartDriveContentProviderHelper() {
    }

    /**
     * Deletes the account's cloud rows (files, quota); the module's accounts are the mail
     * accounts' uuids. True when there were any.
     */
    public static boolean deleteCloudDbForAccountId(ContentResolver resolver, String accountUuid) {
        // the module sets its authority up when it starts, which it may not have done yet
        Contract.initBaseUris(ComponentProvider.getApplicationComponent().getMailApplication());
        return resolver.delete(Contract.getAllTablesUri(new AccountId(accountUuid)), null, null) > 0;
    }
}
