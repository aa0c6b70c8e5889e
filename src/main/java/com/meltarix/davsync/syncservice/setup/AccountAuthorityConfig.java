/*
 * Reads the server address for one authority from the account's user data each time uri() is
 * called, so a change to the account takes effect on the next call. A missing entry fails loudly
 * instead of yielding a null address.
 */
package com.meltarix.davsync.syncservice.setup;

import android.accounts.Account;
import android.accounts.AccountManager;

import java.net.URI;


/**
 * The server of an authority as set in the account: the user data "&lt;authority&gt;.uri".
 */
public final class AccountAuthorityConfig implements AuthorityConfig
{
    private final AccountManager accountManager;
    private final Account account;
    private final String authority;


    public AccountAuthorityConfig(AccountManager accountManager, Account account, String authority)
    {
        this.accountManager = accountManager;
        this.account = account;
        this.authority = authority;
    }


    @Override
    public URI uri()
    {
        // The key is the authority plus ".uri"; for the calendar authority "com.android.calendar"
        // that is "com.android.calendar.uri".
        String uri = accountManager.getUserData(account, authority + ".uri");
        if (uri == null)
        {
            throw new IllegalStateException(String.format("Account %s has no server for %s", account.name, authority));
        }
        // URI.create throws IllegalArgumentException if the stored text is not a valid URI.
        return URI.create(uri);
    }


    @Override
    public String authority()
    {
        return authority;
    }
}
