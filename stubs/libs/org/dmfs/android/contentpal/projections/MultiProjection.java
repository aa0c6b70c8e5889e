// Stand-in for org.dmfs ContentPal (not served from Maven Central): the members the sync code calls, on ContentProviderClient batches.
package org.dmfs.android.contentpal.projections;

import org.dmfs.android.contentpal.Projection;


public final class MultiProjection<T> implements Projection<T>
{
    private final String[] columns;


    public MultiProjection(String... columns)
    {
        this.columns = columns;
    }


    @Override
    public String[] toArray()
    {
        return columns.clone();
    }
}
