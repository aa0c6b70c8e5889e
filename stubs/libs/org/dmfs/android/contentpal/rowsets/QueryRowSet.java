// Stand-in for org.dmfs ContentPal (not served from Maven Central): the members the sync code calls, on ContentProviderClient batches.
package org.dmfs.android.contentpal.rowsets;

import android.database.Cursor;
import android.os.RemoteException;
import android.provider.BaseColumns;

import org.dmfs.android.contentpal.Predicate;
import org.dmfs.android.contentpal.Projection;
import org.dmfs.android.contentpal.RowSet;
import org.dmfs.android.contentpal.RowSnapshot;
import org.dmfs.android.contentpal.RowDataSnapshot;
import org.dmfs.android.contentpal.SoftRowReference;
import org.dmfs.android.contentpal.UriParams;
import org.dmfs.android.contentpal.View;
import org.dmfs.android.contentpal.references.RowUriReference;
import org.dmfs.android.contentpal.rowsnapshots.ValuesRowDataSnapshot;
import org.dmfs.jems.optional.elementary.Absent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;


/**
 * The rows of a view that match a predicate, queried anew on each iteration. The {@code _id} is always read.
 */
public final class QueryRowSet<T> implements RowSet<T>
{
    private final View<T> view;
    private final Projection<? super T> projection;
    private final Predicate<? super T> predicate;


    public QueryRowSet(View<T> view, Projection<? super T> projection, Predicate<? super T> predicate)
    {
        this.view = view;
        this.projection = projection;
        this.predicate = predicate;
    }


    @Override
    public Iterator<RowSnapshot<T>> iterator()
    {
        Set<String> columns = new LinkedHashSet<>(Arrays.asList(projection.toArray()));
        columns.add(BaseColumns._ID);
        List<RowSnapshot<T>> rows = new ArrayList<>();
        try (Cursor cursor = view.rows(UriParams.NONE, () -> columns.toArray(new String[0]), predicate, Absent.absent()))
        {
            while (cursor.moveToNext())
            {
                Map<String, String> values = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++)
                {
                    values.put(cursor.getColumnName(i), cursor.getString(i));
                }
                long id = Long.parseLong(values.get(BaseColumns._ID));
                rows.add(new RowSnapshot<T>()
                {
                    @Override
                    public RowDataSnapshot<T> values()
                    {
                        return new ValuesRowDataSnapshot<>(values);
                    }


                    @Override
                    public SoftRowReference<T> reference()
                    {
                        return new RowUriReference<>(view.table(), id);
                    }
                });
            }
        }
        catch (RemoteException e)
        {
            throw new RuntimeException("Query failed", e);
        }
        return rows.iterator();
    }
}
