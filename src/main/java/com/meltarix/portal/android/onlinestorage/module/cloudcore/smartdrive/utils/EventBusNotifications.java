/*
 * Implements SmartDriveNotifications by posting each transfer callback to the default EventBus.
 * Downloads become DownloadProgressEvents, whose state constant and percent mark the stage.
 * Finished uploads become UploadEvents carrying the new resource id.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils;

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.event.DownloadProgressEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Passes a transfer's progress to the screens as EventBus events.
 */
public class EventBusNotifications implements SmartDriveNotifications {

    /**
     * A queued upload arrived as the resource with the given id and name.
     */
    public static final class UploadEvent {
        public final String id;
        public final String name;
        public final String resourceId;

        /**
         * Package-private, so only this package creates these events.
         */
        UploadEvent(String id, String name, String resourceId) {
            this.id = id;
            this.name = name;
            this.resourceId = resourceId;
        }
    }

    @Override
    public void notifyDownloadStarted(String id, String name, long size) {
        // A start reports 0 percent together with the known size.
        EventBus.getDefault().post(new DownloadProgressEvent(id, DownloadProgressEvent.STARTED, 0, size, name));
    }

    @Override
    public void notifyDownloadProgress(String id, String name, int percent, long size) {
        EventBus.getDefault().post(new DownloadProgressEvent(id, DownloadProgressEvent.PROGRESS, percent, size, name));
    }

    @Override
    public void notifyDownloadFinished(String id, String name, long size) {
        // A finish always reports 100 percent, whatever progress was reported before.
        EventBus.getDefault().post(new DownloadProgressEvent(id, DownloadProgressEvent.FINISHED, 100, size, name));
    }

    @Override
    public void notifyDownloadError(String id, String name) {
        // An error carries 0 percent and -1 as the size, since no size is passed in.
        EventBus.getDefault().post(new DownloadProgressEvent(id, DownloadProgressEvent.FAILED, 0, -1, name));
    }

    @Override
    public void notifyUploadFinished(String id, String name, String resourceId) {
        // id, name and resourceId pass through unchanged.
        EventBus.getDefault().post(new UploadEvent(id, name, resourceId));
    }
}
