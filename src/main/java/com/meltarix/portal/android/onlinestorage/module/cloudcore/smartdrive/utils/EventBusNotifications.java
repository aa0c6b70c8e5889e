package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * Passes a transfer's progress to the screens as EventBus events.
 */
public class EventBusNotifications implements SmartDriveNotifications {

    /**
     * percent is -1 while the size is not known; a finished download has its file, a failed one
     * neither.
     */
    public static final class DownloadEvent {
        public final String id;
        public final String name;
        public final int percent;
        public final File file;
        public final boolean failed;

        DownloadEvent(String id, String name, int percent, File file, boolean failed) {
            this.id = id;
            this.name = name;
            this.percent = percent;
            this.file = file;
            this.failed = failed;
        }
    }

    /**
     * A queued upload arrived as the resource with the given id and name.
     */
    public static final class UploadEvent {
        public final String id;
        public final String name;
        public final String resourceId;

        UploadEvent(String id, String name, String resourceId) {
            this.id = id;
            this.name = name;
            this.resourceId = resourceId;
        }
    }

    @Override
    public void notifyDownloadProgress(String id, String name, int percent) {
        EventBus.getDefault().post(new DownloadEvent(id, name, percent, null, false));
    }

    @Override
    public void notifyDownloadFinished(String id, String name, File file) {
        EventBus.getDefault().post(new DownloadEvent(id, name, 100, file, false));
    }

    @Override
    public void notifyDownloadError(String id, String name) {
        EventBus.getDefault().post(new DownloadEvent(id, name, 0, null, true));
    }

    @Override
    public void notifyUploadFinished(String id, String name, String resourceId) {
        EventBus.getDefault().post(new UploadEvent(id, name, resourceId));
    }
}
