/*
 * Builds a fresh HashMap from the values each time value() is called, keyed by the given function.
 * When two values share a key, the later one wins: "a", "bb", "cc" keyed by length give {1="a",
 * 2="cc"}.
 */
package com.meltarix.davsync.syncservice.utils;

import org.dmfs.jems.function.Function;
import org.dmfs.jems.single.Single;

import java.util.HashMap;
import java.util.Map;


/**
 * The values mapped by their keys.
 */
public final class MapCollected<K, V> implements Single<Map<K, V>>
{
    private final Function<? super V, ? extends K> key;
    private final Iterable<? extends V> values;


    public MapCollected(Function<? super V, ? extends K> key, Iterable<? extends V> values)
    {
        this.key = key;
        this.values = values;
    }


    @Override
    public Map<K, V> value()
    {
        Map<K, V> result = new HashMap<>();
        for (V value : values)
        {
            result.put(key.value(value), value);
        }
        return result;
    }
}
