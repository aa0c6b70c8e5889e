package com.meltarix.portal.android.onlinestorage.account.events;

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount;

/**
 * A change of the module's accounts; screens subscribe to this type to follow all of them.
 */
public class GenericAccountEvent {

    private final OnlineStorageAccount account;

    protected GenericAccountEvent(OnlineStorageAccount account) {
        this.account = account;
    }

    /**
     * The account concerned; null when the last account was removed and none is selected.
     */
    public OnlineStorageAccount getAccount() {
        return account;
    }
}
