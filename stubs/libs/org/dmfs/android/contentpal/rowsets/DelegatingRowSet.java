// Stand-in for org.dmfs ContentPal (not served from Maven Central): the members the sync code calls, on ContentProviderClient batches.
package org.dmfs.android.contentpal.rowsets;

import org.dmfs.android.contentpal.RowSet;
import org.dmfs.android.contentpal.RowSnapshot;

import java.util.Iterator;


public abstract class DelegatingRowSet<T> implements RowSet<T>
{
    private final RowSet<T> delegate;


    public DelegatingRowSet(RowSet<T> delegate)
    {
        this.delegate = delegate;
    }


    @Override
    public final Iterator<RowSnapshot<T>> iterator()
    {
        return delegate.iterator();
    }
}
