package com.meltarix.davsync.syncframework.exceptions;

/**
 * Thrown when a tree does not match the state a change was made for.
 */
public final class OutOfSyncException extends RuntimeException
{
    public OutOfSyncException(String message)
    {
        super(message);
    }
}
