package com.meltarix.portal.ui.post;

import com.meltarix.portal.account.Account;

import javax.inject.Inject;

/**
 * Post-Avise announces letters of the German postal service, so it is offered to the accounts of
 * the German portals only (AccountHelper's brand ids 1 and 5).
 */
public class PostAviseAccountBrandMatcher {
    @Inject
    public PostAviseAccountBrandMatcher() {
    }

    public boolean matches(Account account) {
        return account != null && (account.isWEBDE() || account.isGMXNet());
    }
}
