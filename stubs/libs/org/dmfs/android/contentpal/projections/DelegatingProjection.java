// Stand-in for org.dmfs ContentPal (not served from Maven Central): the members the sync code calls, on ContentProviderClient batches.
package org.dmfs.android.contentpal.projections;

import org.dmfs.android.contentpal.Projection;


public abstract class DelegatingProjection<T> implements Projection<T>
{
    private final Projection<T> delegate;


    public DelegatingProjection(Projection<T> delegate)
    {
        this.delegate = delegate;
    }


    @Override
    public final String[] toArray()
    {
        return delegate.toArray();
    }
}
