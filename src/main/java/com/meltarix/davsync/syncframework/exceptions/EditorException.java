/*
 * Checked exception that carries a message and the cause of an editor failure.
 */
package com.meltarix.davsync.syncframework.exceptions;

public final class EditorException extends Exception
{
    public EditorException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
