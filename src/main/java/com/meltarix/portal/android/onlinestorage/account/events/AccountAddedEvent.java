package com.meltarix.portal.android.onlinestorage.account.events;

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount;

/**
 * Sticky EventBus event: an account was added.
 */
public class AccountAddedEvent extends GenericAccountEvent {

    public AccountAddedEvent(OnlineStorageAccount account) {
        super(account);
    }
}
