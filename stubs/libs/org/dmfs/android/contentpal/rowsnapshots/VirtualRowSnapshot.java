// Stand-in for org.dmfs ContentPal (not served from Maven Central): the members the sync code calls, on ContentProviderClient batches.
package org.dmfs.android.contentpal.rowsnapshots;

import org.dmfs.android.contentpal.RowDataSnapshot;
import org.dmfs.android.contentpal.RowSnapshot;
import org.dmfs.android.contentpal.SoftRowReference;
import org.dmfs.android.contentpal.Table;
import org.dmfs.android.contentpal.references.VirtualRowReference;

import java.util.Collections;


/**
 * A row that does not exist yet: it has no values and the first write inserts it.
 */
public final class VirtualRowSnapshot<T> implements RowSnapshot<T>
{
    private final SoftRowReference<T> reference;


    public VirtualRowSnapshot(Table<T> table)
    {
        this.reference = new VirtualRowReference<>(table);
    }


    @Override
    public RowDataSnapshot<T> values()
    {
        return new ValuesRowDataSnapshot<>(Collections.emptyMap());
    }


    @Override
    public SoftRowReference<T> reference()
    {
        return reference;
    }
}
