/*
 * Common supertype of entities and directories: every tree node exposes its id.
 */
package com.meltarix.davsync.syncframework.model;

public interface Node<T>
{
    Id<T> id();
}
