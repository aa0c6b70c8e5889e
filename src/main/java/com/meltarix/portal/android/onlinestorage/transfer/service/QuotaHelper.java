package com.meltarix.portal.android.onlinestorage.transfer.service;

import com.meltarix.portal.android.onlinestorage.mediabackup.AutoUploadManager;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.ErrorType;

/**
 * What a full cloud storage means for uploads: the item fails as quota exceeded, and the queue
 * waits for more space instead of retrying.
 */
public class QuotaHelper {

    public boolean isQuotaExceeded(ErrorType errorType) {
        return errorType == ErrorType.NETWORK_RESPONSE_INSUFFICIENT_STORAGE;
    }

    /**
     * An auto-upload item stays queued while auto upload is on and the storage has room.
     */
    public boolean mayUpload(boolean autoUpload, AutoUploadManager autoUploadManager) {
        return !autoUpload || autoUploadManager.isAutoUploadEnabled();
    }
}
