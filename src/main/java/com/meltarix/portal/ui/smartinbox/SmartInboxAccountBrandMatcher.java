package com.meltarix.portal.ui.smartinbox;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.manager.SmartInboxConfigBlock;

import javax.inject.Inject;

/**
 * Whether the Smart Inbox is offered to an account's brand, as the Smart Inbox config lists them.
 */
public class SmartInboxAccountBrandMatcher {
    private final SmartInboxConfigBlock smartInboxConfigBlock;

    @Inject
    public SmartInboxAccountBrandMatcher(SmartInboxConfigBlock smartInboxConfigBlock) {
        this.smartInboxConfigBlock = smartInboxConfigBlock;
    }

    public boolean matches(Account account) {
        return account != null && smartInboxConfigBlock.getBrands().contains(account.getBrand());
    }
}
