package com.meltarix.davsync.syncframework.model;

/**
 * The identifier of a node of a sync tree. Ids are values: equal ids name the same node.
 */
public interface Id<T>
{
    Type<T> type();

    HashId hashId();
}
