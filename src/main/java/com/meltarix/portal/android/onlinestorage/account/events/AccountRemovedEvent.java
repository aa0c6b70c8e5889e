package com.meltarix.portal.android.onlinestorage.account.events;

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount;

/**
 * Sticky EventBus event: an account was removed.
 */
public class AccountRemovedEvent extends GenericAccountEvent {

    public AccountRemovedEvent(OnlineStorageAccount account) {
        super(account);
    }
}
