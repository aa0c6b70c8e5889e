// Stand-in for org.dmfs ContentPal (not served from Maven Central): the members the sync code calls, on ContentProviderClient batches.
package org.dmfs.android.contentpal.tools;

import android.database.Cursor;
import android.os.RemoteException;

import org.dmfs.android.contentpal.Predicate;
import org.dmfs.android.contentpal.UriParams;
import org.dmfs.android.contentpal.View;
import org.dmfs.android.contentpal.projections.MultiProjection;
import org.dmfs.jems.optional.elementary.Absent;


/**
 * The number of rows of a view that match a predicate.
 */
public final class RowCount<T>
{
    private final View<T> view;
    private final Predicate<? super T> predicate;


    public RowCount(View<T> view, Predicate<? super T> predicate)
    {
        this.view = view;
        this.predicate = predicate;
    }


    public int value() throws RemoteException
    {
        try (Cursor cursor = view.rows(UriParams.NONE, new MultiProjection<>("_id"), predicate, new Absent<>()))
        {
            return cursor.getCount();
        }
    }
}
