/*
 * Maps a job tag to a new instance of the matching job class for the evernote job library, which
 * asks this creator whenever it runs a job with that tag; unknown tags yield null.
 */
package com.meltarix.portal.android.onlinestorage.jobs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

/**
 * Makes the module's evernote jobs from their tags.
 */
public class ModuleJobCreator implements JobCreator {

    @Nullable
    @Override
    public Job create(@NonNull String tag) {
        switch (tag) {
            case UploadQueueRetryingJob.TAG:
                return new UploadQueueRetryingJob();
            // The jobs FileModule schedules at its start
            case ModuleJobScheduler.CONFIG_DOWNLOAD_TAG:
                return new ModuleJobScheduler.ConfigDownloadJob();
            case ModuleJobScheduler.GLIDE_DISK_CACHE_CLEAN_UP_TAG:
                return new ModuleJobScheduler.GlideDiskCacheCleanUpJob();
            case IncreaseQuotaJob.TAG:
                return new IncreaseQuotaJob();
            // Null tells the library that this creator does not know the tag.
            default:
                return null;
        }
    }
}
