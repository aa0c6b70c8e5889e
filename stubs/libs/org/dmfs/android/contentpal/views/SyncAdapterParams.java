// Stand-in for org.dmfs ContentPal (not served from Maven Central): the members the sync code calls, on ContentProviderClient batches.
package org.dmfs.android.contentpal.views;

import android.accounts.Account;
import android.net.Uri;

import org.dmfs.android.contentpal.UriParams;


/**
 * The uri parameters of a sync adapter call for an account.
 */
public final class SyncAdapterParams implements UriParams
{
    private final Account account;
    private final UriParams delegate;


    public SyncAdapterParams(Account account, UriParams delegate)
    {
        this.account = account;
        this.delegate = delegate;
    }


    @Override
    public Uri.Builder updated(Uri.Builder builder)
    {
        return delegate.updated(builder)
                .appendQueryParameter("caller_is_syncadapter", "true")
                .appendQueryParameter("account_name", account.name)
                .appendQueryParameter("account_type", account.type);
    }
}
