/*
 * Lists the kinds of failure for SmartDrive calls, each flagged as network-related or not. Only
 * GENERAL_NETWORK_CONNECTION_ERROR and GENERAL_ROAMING_NOT_ALLOWED carry true. fromResponse never
 * returns either of them, so a mapped error answer is never a network exception.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request;

/**
 * What went wrong in a SmartDrive call. Network errors are those the user can mend by getting
 * online again.
 */
public enum ErrorType {
    UNKNOWN(false),
    GENERAL_NETWORK_CONNECTION_ERROR(true),
    GENERAL_ROAMING_NOT_ALLOWED(true),
    GENERAL_BAD_CREDENTIALS(false),
    GENERAL_DUPLICATE_FOLDER(false),
    GENERAL_FILE_NAME_CONFLICT(false),
    GENERAL_NAME_NOT_VALID(false),
    GENERAL_NAME_EMPTY(false),
    GENERAL_MULTIPART_PARTIAL_ERROR(false),
    GENERAL_DATA_INCONSISTENT(false),
    TRANSFER_CANCELED_BY_USER(false),
    NETWORK_RESPONSE_INSUFFICIENT_STORAGE(false),
    NETWORK_RESPONSE_NOT_FOUND(false),
    NETWORK_RESPONSE_PRECONDITION_FAILED(false),
    NETWORK_RESPONSE_FORBIDDEN(false),
    NETWORK_RESPONSE_UNKNOWN_ERROR(false);

    private final boolean networkException;

    ErrorType(boolean networkException) {
        this.networkException = networkException;
    }

    public boolean isNetworkException() {
        return networkException;
    }

    /**
     * Maps a RestFS error answer: the "error" code of its body where it names one, else the status.
     */
    public static ErrorType fromResponse(int status, String errorCode) {
        // A null code, or a code missing from this switch such as "OTHER", falls through to the
        // status.
        if (errorCode != null) {
            switch (errorCode) {
                case "DUPLICATE_FOLDER":
                    return GENERAL_DUPLICATE_FOLDER;
                case "NAME_CONFLICT":
                    return GENERAL_FILE_NAME_CONFLICT;
                case "NAME_NOT_VALID":
                    return GENERAL_NAME_NOT_VALID;
                case "PARTIAL_ERROR":
                    return GENERAL_MULTIPART_PARTIAL_ERROR;
                default:
                    break;
            }
        }
        // For example, status 409 with code "NAME_NOT_VALID" gives GENERAL_NAME_NOT_VALID, while
        // 409 with a null code gives GENERAL_FILE_NAME_CONFLICT.
        switch (status) {
            case 401:
                return GENERAL_BAD_CREDENTIALS;
            case 403:
                return NETWORK_RESPONSE_FORBIDDEN;
            case 404:
            // 410 is treated as not found, the same as 404.
            case 410:
                return NETWORK_RESPONSE_NOT_FOUND;
            case 409:
                return GENERAL_FILE_NAME_CONFLICT;
            case 412:
                return NETWORK_RESPONSE_PRECONDITION_FAILED;
            case 507:
                return NETWORK_RESPONSE_INSUFFICIENT_STORAGE;
            // Any other status, including 500, maps to NETWORK_RESPONSE_UNKNOWN_ERROR rather than
            // UNKNOWN.
            default:
                return NETWORK_RESPONSE_UNKNOWN_ERROR;
        }
    }
}
