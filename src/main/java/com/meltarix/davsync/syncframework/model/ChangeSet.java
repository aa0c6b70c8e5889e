package com.meltarix.davsync.syncframework.model;

/**
 * The changes of one side of a sync, as a transformation of the other side's tree.
 */
public interface ChangeSet<T>
{
    Id<T> id();

    TreeTransformation<T> treeTransformation();
}
