package com.meltarix.portal.android.onlinestorage.account.events;

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount;

/**
 * Sticky EventBus event: an account was selected.
 */
public class AccountSelectedEvent extends GenericAccountEvent {

    public AccountSelectedEvent(OnlineStorageAccount account) {
        super(account);
    }
}
