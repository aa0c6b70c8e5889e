package com.meltarix.portal.evernotejob;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.meltarix.portal.account.AccountUnavailableException;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.network.MailCommunicatorProvider;

import javax.inject.Inject;

/**
 * Fetches an account's PAC document anew, e.g. after the user changed permissions that decide
 * which services it lists.
 */
public class PacsRequestJob extends Job {
    public static final String TAG = "PacsRequestJob";
    static final String EXTRA_ACCOUNT_UUID = "accountUuid";

    @Inject
    MailCommunicatorProvider mailCommunicatorProvider;

    public static void scheduleNow(String accountUuid) {
        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putString(EXTRA_ACCOUNT_UUID, accountUuid);
        new JobRequest.Builder(TAG).setExtras(extras).startNow().build().schedule();
    }

    @NonNull
    @Override
    protected Result onRunJob(@NonNull Params params) {
        return requestPac(params.getExtras().getString(EXTRA_ACCOUNT_UUID, null));
    }

    /**
     * A PAC that cannot be fetched now is tried again later; a deleted account is not.
     */
    Result requestPac(String accountUuid) {
        ComponentProvider.getApplicationComponent().inject(this);
        try {
            return mailCommunicatorProvider.getMailCommunicator(accountUuid).fetchPAC() != null
                    ? Result.SUCCESS : Result.RESCHEDULE;
        } catch (AccountUnavailableException e) {
            return Result.FAILURE;
        }
    }

    /**
     * Creates the app's jobs for the job manager (MailApplication).
     */
    public static class Creator implements JobCreator {
        @Override
        public Job create(@NonNull String tag) {
            return TAG.equals(tag) ? new PacsRequestJob() : null;
        }
    }
}
