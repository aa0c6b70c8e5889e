// Stand-in for org.dmfs ContentPal (not served from Maven Central): the members the sync code calls, on ContentProviderClient batches.
package org.dmfs.android.contentpal.tables;

import android.accounts.Account;
import android.content.ContentProviderOperation;

import org.dmfs.android.contentpal.Table;
import org.dmfs.android.contentpal.UriParams;
import org.dmfs.android.contentpal.views.SyncAdapterParams;


/**
 * A table written as the sync adapter of an account.
 */
public final class Synced<T> implements Table<T>
{
    private final Account account;
    private final Table<T> delegate;


    public Synced(Account account, Table<T> delegate)
    {
        this.account = account;
        this.delegate = delegate;
    }


    @Override
    public ContentProviderOperation.Builder insertOperation(UriParams uriParams)
    {
        return delegate.insertOperation(new SyncAdapterParams(account, uriParams));
    }


    @Override
    public ContentProviderOperation.Builder updateOperation(UriParams uriParams)
    {
        return delegate.updateOperation(new SyncAdapterParams(account, uriParams));
    }


    @Override
    public ContentProviderOperation.Builder deleteOperation(UriParams uriParams)
    {
        return delegate.deleteOperation(new SyncAdapterParams(account, uriParams));
    }
}
