/*
 * Carries a failure with its ErrorType. The message is the type's name unless one is given, so
 * SmartDriveException(NETWORK_RESPONSE_NOT_FOUND) reads "NETWORK_RESPONSE_NOT_FOUND".
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request;

/**
 * A failed SmartDrive call with its ErrorType.
 */
public class SmartDriveException extends Exception {

    private final ErrorType type;

    public SmartDriveException(ErrorType type) {
        super(type.name());
        this.type = type;
    }

    public SmartDriveException(ErrorType type, String message) {
        super(message);
        this.type = type;
    }

    public SmartDriveException(ErrorType type, Throwable cause) {
        super(type.name(), cause);
        this.type = type;
    }

    public ErrorType getType() {
        return type;
    }
}
