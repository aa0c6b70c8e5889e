package com.meltarix.portal.android.lib;

/**
 * A request to a back end failed: no answer (status 0) or an answer with an error status.
 */
public class RequestException extends Exception {
    private final int statusCode;

    public RequestException(String message, Throwable cause) {
        super(message, cause);
        statusCode = 0;
    }

    public RequestException(int statusCode, String message) {
        super(statusCode + " " + message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * The server never answered, so trying again later may succeed.
     */
    public boolean isNetworkError() {
        return statusCode == 0;
    }
}
