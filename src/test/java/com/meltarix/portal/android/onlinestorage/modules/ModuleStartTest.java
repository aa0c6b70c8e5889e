/*
 * Checks two things the module sets up for its host without a signed-in account. The first is the
 * upload retry job, scheduled through UploadQueueRetryingJob.Scheduler on a JobManager. The second
 * is the OnlineStorageIntentResolver test for which intents belong to the module.
 */
package com.meltarix.portal.android.onlinestorage.modules;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.evernote.android.job.JobManager;
import com.meltarix.portal.android.onlinestorage.jobs.UploadQueueRetryingJob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * What FileModule sets up for the host besides its accounts: the upload retry schedule and the
 * resolver of module links.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleStartTest {

    /**
     * Robolectric's application; the JobManager is built on it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void schedulesTheUploadRetryOnceAndCancelsIt() {
        // The creator builds a job only for UploadQueueRetryingJob.TAG and returns null for any
        // other tag.
        JobManager.create(app).addJobCreator(tag -> UploadQueueRetryingJob.TAG.equals(tag) ? new UploadQueueRetryingJob() : null);

        new UploadQueueRetryingJob.Scheduler().schedule();
        new UploadQueueRetryingJob.Scheduler().schedule();
        // Two schedule calls must leave a single pending request for the tag, so scheduling again
        // does not stack requests.
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag(UploadQueueRetryingJob.TAG).size());

        new UploadQueueRetryingJob.Scheduler().cancel();
        // cancel must remove every request under the tag, not just one.
        assertTrue(JobManager.instance().getAllJobRequestsForTag(UploadQueueRetryingJob.TAG).isEmpty());
    }

    @Test
    public void claimsOnlyLinksToTheModulesScreens() {
        // A resolver is claimed only when the action is the module link action and the data names
        // a module activity.
        OnlineStorageIntentResolver resolver = new OnlineStorageIntentResolver();
        String link = "info.layer.direct.module.link";

        assertTrue(resolver.isModuleIntent(new Intent(link,
                Uri.parse("pcl://com.meltarix.portal.android.onlinestorage.preferences.autoupload.AutouploadPreferencesActivity"))));
        // Same action but a host activity class in the data, so not claimed.
        assertFalse(resolver.isModuleIntent(new Intent(link, Uri.parse("pcl://com.meltarix.portal.ui.HostActivity"))));
        // A module class under ACTION_VIEW is still refused, so the action is checked as well as
        // the data.
        assertFalse(resolver.isModuleIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("pcl://com.meltarix.portal.android.onlinestorage.preferences.SettingsActivity"))));
        // A null intent is answered with false rather than an exception.
        assertFalse(resolver.isModuleIntent(null));
    }
}
