package com.meltarix.davsync.davclient.http.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;

import com.meltarix.davsync.syncservice.setup.AuthorityConfig;

import java.io.IOException;


/**
 * The OAuth2 bearer token of an account for an authority, as kept by the {@link AccountManager}.
 */
public final class OAuth2CredentialsStore
{
    private final AccountManager accountManager;
    private final Account account;
    private final AuthorityConfig authorityConfig;


    public OAuth2CredentialsStore(AccountManager accountManager, Account account, AuthorityConfig authorityConfig)
    {
        this.accountManager = accountManager;
        this.account = account;
        this.authorityConfig = authorityConfig;
    }


    public String accessToken() throws IOException
    {
        try
        {
            String token = accountManager.blockingGetAuthToken(account, authorityConfig.authority(), true);
            if (token == null)
            {
                throw new IOException("No auth token for " + account.name);
            }
            return token;
        }
        catch (OperationCanceledException | AuthenticatorException e)
        {
            throw new IOException("Unable to get the auth token", e);
        }
    }


    /**
     * Drops a token the server refused, so the next call gets a fresh one.
     */
    public void invalidate(String token)
    {
        accountManager.invalidateAuthToken(account.type, token);
    }
}
