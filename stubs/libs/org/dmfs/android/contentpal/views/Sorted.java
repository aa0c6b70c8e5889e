// Stand-in for org.dmfs ContentPal (not served from Maven Central): the members the sync code calls, on ContentProviderClient batches.
package org.dmfs.android.contentpal.views;

import android.database.Cursor;
import android.os.RemoteException;

import org.dmfs.android.contentpal.Predicate;
import org.dmfs.android.contentpal.Projection;
import org.dmfs.android.contentpal.Table;
import org.dmfs.android.contentpal.UriParams;
import org.dmfs.android.contentpal.View;
import org.dmfs.jems.optional.Optional;
import org.dmfs.jems.optional.elementary.Present;


/**
 * A view sorted by the given SQL order.
 */
public final class Sorted<T> implements View<T>
{
    private final String sorting;
    private final View<T> delegate;


    public Sorted(String sorting, View<T> delegate)
    {
        this.sorting = sorting;
        this.delegate = delegate;
    }


    @Override
    public Cursor rows(UriParams uriParams, Projection<? super T> projection, Predicate<? super T> predicate, Optional<String> sorting)
            throws RemoteException
    {
        return delegate.rows(uriParams, projection, predicate, new Present<>(this.sorting));
    }


    @Override
    public Table<T> table()
    {
        return delegate.table();
    }
}
