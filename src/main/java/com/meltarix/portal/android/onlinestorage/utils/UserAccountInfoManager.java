/*
 * Reads the OS service id from the stored user info of the account given at construction, looked
 * up by that account's id.
 */
package com.meltarix.portal.android.onlinestorage.utils;

import android.content.Context;

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Userinfo;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.UserInfoStore;

/**
 * The stored user info of one account.
 */
public class UserAccountInfoManager {

    private final UserInfoStore store;

    private final OnlineStorageAccount account;

    public UserAccountInfoManager(Context context, OnlineStorageAccount account) {
        this.store = new UserInfoStore(context);
        this.account = account;
    }

    /**
     * Null until the user info was downloaded.
     */
    public String getOsServiceId() {
        // The store is asked anew on each call, so a later download shows up without a new
        // manager. No stored info gives null.
        Userinfo.Account info = store.getAccount(account.getAccountId());
        return info == null ? null : info.getOsServiceId();
    }
}
