package com.meltarix.davsync.syncframework.model;

import java.util.Iterator;
import java.util.NoSuchElementException;


/**
 * A node of a sync tree with entities and sub-directories.
 */
public interface Directory<T> extends Node<T>, Iterable<Id<?>>
{
    String version();

    <V> boolean contains(Id<V> id);

    <V> Entity<V> entity(Id<V> id) throws NoSuchElementException;

    <V> Iterator<? extends Entity<V>> entities(Type<V> type);

    <V> Directory<V> directory(Id<V> id) throws NoSuchElementException;

    <V> Iterator<? extends Directory<V>> directories(Type<V> type);

    /**
     * The transactions that apply the given transformation to this directory.
     */
    Iterator<Transaction<T>> transactions(TreeTransformation<T> transformation);
}
