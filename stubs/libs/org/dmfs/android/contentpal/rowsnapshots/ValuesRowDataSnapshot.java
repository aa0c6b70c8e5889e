// Stand-in for org.dmfs ContentPal (not served from Maven Central): the members the sync code calls, on ContentProviderClient batches.
package org.dmfs.android.contentpal.rowsnapshots;

import org.dmfs.android.contentpal.RowDataSnapshot;
import org.dmfs.jems.function.Function;
import org.dmfs.jems.optional.Optional;
import org.dmfs.jems.optional.decorators.Mapped;
import org.dmfs.jems.optional.elementary.NullSafe;

import java.util.Map;


/**
 * The column values of a row as read into a map.
 */
public final class ValuesRowDataSnapshot<T> implements RowDataSnapshot<T>
{
    private final Map<String, String> values;


    public ValuesRowDataSnapshot(Map<String, String> values)
    {
        this.values = values;
    }


    @Override
    public <V> Optional<V> data(String column, Function<String, V> converter)
    {
        return new Mapped<>(converter, new NullSafe<>(values.get(column)));
    }
}
