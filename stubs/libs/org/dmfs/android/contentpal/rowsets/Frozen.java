// Stand-in for org.dmfs ContentPal (not served from Maven Central): the members the sync code calls, on ContentProviderClient batches.
package org.dmfs.android.contentpal.rowsets;

import org.dmfs.android.contentpal.RowSet;
import org.dmfs.android.contentpal.RowSnapshot;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;


/**
 * A {@link RowSet} that reads its delegate once, on the first iteration.
 */
public final class Frozen<T> implements RowSet<T>
{
    private final RowSet<T> delegate;
    private List<RowSnapshot<T>> rows;


    public Frozen(RowSet<T> delegate)
    {
        this.delegate = delegate;
    }


    @Override
    public synchronized Iterator<RowSnapshot<T>> iterator()
    {
        if (rows == null)
        {
            List<RowSnapshot<T>> result = new ArrayList<>();
            delegate.forEach(result::add);
            rows = result;
        }
        return rows.iterator();
    }
}
