package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils;

import java.io.File;

/**
 * Who hears how a transfer goes; the id names the transfer's progress (one per service).
 */
public interface SmartDriveNotifications {

    void notifyDownloadProgress(String id, String name, int percent);

    void notifyDownloadFinished(String id, String name, File file);

    void notifyDownloadError(String id, String name);

    void notifyUploadFinished(String id, String name, String resourceId);
}
