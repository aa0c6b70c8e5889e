// Stand-in for org.dmfs ContentPal (not served from Maven Central): the members the sync code calls, on ContentProviderClient batches.
package org.dmfs.android.contentpal.tables;

import android.accounts.Account;
import android.content.ContentProviderOperation;

import org.dmfs.android.contentpal.Table;
import org.dmfs.android.contentpal.UriParams;


/**
 * A table whose inserted rows belong to an account.
 */
public final class AccountScoped<T> implements Table<T>
{
    private final Account account;
    private final Table<T> delegate;


    public AccountScoped(Account account, Table<T> delegate)
    {
        this.account = account;
        this.delegate = delegate;
    }


    @Override
    public ContentProviderOperation.Builder insertOperation(UriParams uriParams)
    {
        return delegate.insertOperation(uriParams).withValue("account_name", account.name).withValue("account_type", account.type);
    }


    @Override
    public ContentProviderOperation.Builder updateOperation(UriParams uriParams)
    {
        return delegate.updateOperation(uriParams);
    }


    @Override
    public ContentProviderOperation.Builder deleteOperation(UriParams uriParams)
    {
        return delegate.deleteOperation(uriParams);
    }
}
