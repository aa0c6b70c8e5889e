package com.meltarix.davsync.syncframework.model;

/**
 * A leaf of a sync tree, carrying values.
 */
public interface Entity<T> extends Node<T>
{
}
