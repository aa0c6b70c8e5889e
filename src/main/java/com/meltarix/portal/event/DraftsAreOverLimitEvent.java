package com.meltarix.portal.event;

import com.meltarix.portal.account.Account;

/**
 * The account's drafts wait: together they need more than the mailbox has free.
 */
public class DraftsAreOverLimitEvent {
    private final Account account;

    public DraftsAreOverLimitEvent(Account account) {
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }
}
