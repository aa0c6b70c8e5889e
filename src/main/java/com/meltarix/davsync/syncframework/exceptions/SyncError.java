/*
 * Unchecked exception that carries a message and its cause, so callers need not declare it.
 */
package com.meltarix.davsync.syncframework.exceptions;

public final class SyncError extends RuntimeException
{
    public SyncError(String message, Throwable cause)
    {
        super(message, cause);
    }
}
