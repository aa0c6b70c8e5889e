// Stand-in for org.dmfs ContentPal (not served from Maven Central): the members the sync code calls, on ContentProviderClient batches.
package org.dmfs.android.contentpal.views;

import android.content.ContentProviderClient;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import org.dmfs.android.contentpal.Predicate;
import org.dmfs.android.contentpal.Projection;
import org.dmfs.android.contentpal.Table;
import org.dmfs.android.contentpal.UriParams;
import org.dmfs.android.contentpal.View;
import org.dmfs.android.contentpal.tables.BaseTable;
import org.dmfs.android.contentpal.transactions.BasicTransactionContext;
import org.dmfs.jems.optional.Optional;
import org.dmfs.jems.single.combined.Backed;


/**
 * The rows at a content uri.
 */
public final class BaseView<T> implements View<T>
{
    private final ContentProviderClient client;
    private final Uri uri;


    public BaseView(ContentProviderClient client, Uri uri)
    {
        this.client = client;
        this.uri = uri;
    }


    @Override
    public Cursor rows(UriParams uriParams, Projection<? super T> projection, Predicate<? super T> predicate, Optional<String> sorting)
            throws RemoteException
    {
        BasicTransactionContext context = new BasicTransactionContext();
        Cursor cursor = client.query(uriParams.updated(uri.buildUpon()).build(), projection.toArray(), predicate.selection(context).toString(),
                predicate.arguments(context).toArray(new String[0]), new Backed<>(sorting, (String) null).value());
        if (cursor == null)
        {
            throw new RemoteException("No cursor for " + uri);
        }
        return cursor;
    }


    @Override
    public Table<T> table()
    {
        return new BaseTable<>(uri);
    }
}
