package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils;

/**
 * Who hears how a transfer goes; the id names the transfer's progress (one per service).
 */
public interface SmartDriveNotifications {

    void notifyDownloadStarted(String id, String name, long size);

    void notifyDownloadProgress(String id, String name, int percent, long size);

    void notifyDownloadFinished(String id, String name, long size);

    void notifyDownloadError(String id, String name);

    void notifyUploadFinished(String id, String name, String resourceId);
}
