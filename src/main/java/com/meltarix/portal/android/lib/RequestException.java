package com.meltarix.portal.android.lib;

/**
 * A request to one of the account's services that could not be made or was refused.
 */
public class RequestException extends Exception {

    public RequestException(String message) {
        super(message);
    }

    public RequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
