// Stand-in for org.dmfs ContentPal (not served from Maven Central): the members the sync code calls, on ContentProviderClient batches.
package org.dmfs.android.contentpal;

import org.dmfs.jems.function.Function;
import org.dmfs.jems.optional.Optional;


public interface RowDataSnapshot<T>
{
    /**
     * The converted value of the column, absent if it is null or was not read.
     */
    <V> Optional<V> data(String column, Function<String, V> converter);
}
