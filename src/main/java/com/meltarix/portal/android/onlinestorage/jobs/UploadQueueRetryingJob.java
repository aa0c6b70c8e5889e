package com.meltarix.portal.android.onlinestorage.jobs;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;

import java.util.concurrent.TimeUnit;

/**
 * Now and then, while online, hands the waiting uploads to the transfer services again, so uploads
 * that failed for the network are retried.
 */
public class UploadQueueRetryingJob extends Job {

    public static final String TAG = "upload_queue_retrying_job_tag";

    static final long INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(15);

    @NonNull
    @Override
    protected Result onRunJob(@NonNull Params params) {
        ComponentProvider.getApplicationComponent().getTransferQueueHelper().kickTransferServices();
        return Result.SUCCESS;
    }

    public static class Scheduler {

        /**
         * Replaces an earlier schedule, so the job exists once.
         */
        public void schedule() {
            new JobRequest.Builder(TAG)
                    .setPeriodic(INTERVAL_MILLIS)
                    .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                    .setUpdateCurrent(true)
                    .build()
                    .schedule();
        }

        public void cancel() {
            JobManager.instance().cancelAllForTag(TAG);
        }
    }
}
