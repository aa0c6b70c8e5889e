// Stand-in for org.dmfs ContentPal (not served from Maven Central): the members the sync code calls, on ContentProviderClient batches.
package org.dmfs.android.contentpal;

public interface RowSet<T> extends Iterable<RowSnapshot<T>>
{
}
