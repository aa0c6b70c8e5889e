// Stand-in for org.dmfs ContentPal (not served from Maven Central): the members the sync code calls, on ContentProviderClient batches.
package org.dmfs.android.contentpal.views;

import android.accounts.Account;
import android.database.Cursor;
import android.os.RemoteException;

import org.dmfs.android.contentpal.Predicate;
import org.dmfs.android.contentpal.Projection;
import org.dmfs.android.contentpal.Table;
import org.dmfs.android.contentpal.UriParams;
import org.dmfs.android.contentpal.View;
import org.dmfs.jems.optional.Optional;


/**
 * A view read and written as the sync adapter of an account.
 */
public final class Synced<T> implements View<T>
{
    private final Account account;
    private final View<T> delegate;


    public Synced(Account account, View<T> delegate)
    {
        this.account = account;
        this.delegate = delegate;
    }


    @Override
    public Cursor rows(UriParams uriParams, Projection<? super T> projection, Predicate<? super T> predicate, Optional<String> sorting)
            throws RemoteException
    {
        return delegate.rows(new SyncAdapterParams(account, uriParams), projection, predicate, sorting);
    }


    @Override
    public Table<T> table()
    {
        return new org.dmfs.android.contentpal.tables.Synced<>(account, delegate.table());
    }
}
