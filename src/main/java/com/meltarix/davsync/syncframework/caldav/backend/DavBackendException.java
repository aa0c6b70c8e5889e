package com.meltarix.davsync.syncframework.caldav.backend;

/**
 * A failed exchange with the DAV server.
 */
public final class DavBackendException extends RuntimeException
{
    public DavBackendException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
