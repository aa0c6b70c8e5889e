// Stand-in for org.dmfs ContentPal (not served from Maven Central): the members the sync code calls, on ContentProviderClient batches.
package org.dmfs.android.contentpal;

import android.database.Cursor;
import android.os.RemoteException;

import org.dmfs.jems.optional.Optional;


/**
 * A readable part of a content provider, with the {@link Table} its rows are written through.
 */
public interface View<T>
{
    Cursor rows(UriParams uriParams, Projection<? super T> projection, Predicate<? super T> predicate, Optional<String> sorting)
            throws RemoteException;

    Table<T> table();
}
