package com.meltarix.portal.core.exception;

/**
 * A mail message could not be read as MIME.
 */
public class MessagingException extends Exception {

    public MessagingException(String message, Throwable cause) {
        super(message, cause);
    }
}
