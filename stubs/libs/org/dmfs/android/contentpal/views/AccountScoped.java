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
import org.dmfs.android.contentpal.predicates.AccountEq;
import org.dmfs.android.contentpal.predicates.AllOf;
import org.dmfs.jems.optional.Optional;


/**
 * The rows of an account.
 */
public final class AccountScoped<T> implements View<T>
{
    private final Account account;
    private final View<T> delegate;


    public AccountScoped(Account account, View<T> delegate)
    {
        this.account = account;
        this.delegate = delegate;
    }


    @Override
    public Cursor rows(UriParams uriParams, Projection<? super T> projection, Predicate<? super T> predicate, Optional<String> sorting)
            throws RemoteException
    {
        return delegate.rows(uriParams, projection, new AllOf<T>(predicate, new AccountEq<>(account)), sorting);
    }


    @Override
    public Table<T> table()
    {
        return new org.dmfs.android.contentpal.tables.AccountScoped<>(account, delegate.table());
    }
}
