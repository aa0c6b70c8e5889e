// Stand-in for org.dmfs ContentPal (not served from Maven Central): the members the sync code calls, on ContentProviderClient batches.
package org.dmfs.android.contentpal.batches;

import org.dmfs.android.contentpal.Operation;

import java.util.Iterator;


/**
 * Operations a queue may write in several batches.
 */
public final class Yieldable<T> implements Iterable<Operation<T>>
{
    private final Iterable<? extends Operation<T>> delegate;


    public Yieldable(Iterable<? extends Operation<T>> delegate)
    {
        this.delegate = delegate;
    }


    @SuppressWarnings("unchecked")
    @Override
    public Iterator<Operation<T>> iterator()
    {
        return (Iterator<Operation<T>>) delegate.iterator();
    }
}
