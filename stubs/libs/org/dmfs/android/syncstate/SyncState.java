// Stand-in for org.dmfs android-syncstate (not served from Maven Central): the members the sync code calls.
package org.dmfs.android.syncstate;

import org.dmfs.xmlobjects.ElementDescriptor;

import java.io.IOException;


/**
 * The sync state of an account: values keyed by {@link ElementDescriptor}s, kept in the sync-state table of a provider.
 */
public interface SyncState
{
    /**
     * The value of the given key, or {@code null} if there is none.
     */
    <V> V get(ElementDescriptor<V> key);

    <V> void set(ElementDescriptor<V> key, V value);

    /**
     * Writes all values to the provider.
     */
    void store() throws IOException;
}
