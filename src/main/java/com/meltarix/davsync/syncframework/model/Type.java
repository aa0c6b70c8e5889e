package com.meltarix.davsync.syncframework.model;

/**
 * The type of a node of a sync tree.
 */
public interface Type<T>
{
    Id<T> idOf(T item);

    boolean valuesEqual(T itemA, T itemB);
}
