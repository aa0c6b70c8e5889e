// Stand-in for org.dmfs ContentPal (not served from Maven Central): the members the sync code calls, on ContentProviderClient batches.
package org.dmfs.android.contentpal;

/**
 * The values of a row as read, and a reference to write it.
 */
public interface RowSnapshot<T>
{
    RowDataSnapshot<T> values();

    SoftRowReference<T> reference();
}
