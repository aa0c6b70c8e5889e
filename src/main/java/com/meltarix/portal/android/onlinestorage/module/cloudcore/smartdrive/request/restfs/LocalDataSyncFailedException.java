package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs;

/**
 * A RestFS answer arrived but could not be written to the module's store.
 */
public class LocalDataSyncFailedException extends Exception {

    public LocalDataSyncFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
