/*
 * Loads the current user with a GET on userinfo, parsed into Userinfo. syncLocalDB writes the
 * account part to the local database and then hands that account to the upselling notification.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.resource;

import android.content.ContentValues;
import android.content.Context;

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db.Contract;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Userinfo;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.JsonOperation;

import java.util.Map;

/**
 * Fetches the logged-in user and keeps it as the account's one userinfo row.
 */
public class GetUserInfoOperation extends JsonOperation<Userinfo> {

    public GetUserInfoOperation(AccountId accountId) {
        super("userinfo", Method.GET, null, accountId, "", null, Userinfo.class);
    }

    @Override
    public void syncLocalDB(Context context, Userinfo response, Map<String, String> headers) {
        // A missing response or account leaves the stored row as it is and sends no notification.
        if (response != null && response.account != null) {
            ContentValues values = response.account.toContentValues();
            // The account's content values go to the userinfo URI of this operation's account.
            context.getContentResolver().insert(Contract.getUserinfoAccountUri(getAccountId()), values);
            // Runs only after the insert, with the account just received.
            com.meltarix.portal.android.onlinestorage.upselling.UpsellingNotification.notifyIfPassed(context, getAccountId(), response.account);
        }
    }
}
