package com.meltarix.portal.evernotejob;

import com.evernote.android.job.Job;

/**
 * Runs the job's work as the job manager would, whose runner Robolectric does not start.
 */
public final class PacsRequestJobAccess {

    private PacsRequestJobAccess() {
    }

    public static Job.Result requestPac(String accountUuid) {
        return new PacsRequestJob().requestPac(accountUuid);
    }
}
