/*
 * Runs a background job that raises the storage quota of one account, named by a uid in the job's
 * extras. onRunJob reads the uid, builds an IncreaseQuotaCommand with the application's
 * NetworkCommunicator and runs it synchronously. It then passes the command's outcome to
 * decideOnJobResult, which maps it to the job framework's result.
 */
package com.meltarix.portal.android.onlinestorage.jobs;

import android.text.TextUtils;

import com.evernote.android.job.Job;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.meltarix.portal.android.onlinestorage.account.quota.IncreaseQuotaCommand;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.network.NetworkCommunicator;

import timber.log.Timber;

/**
 * A job implementation that increases the quota of the account given in the extras when triggered.
 */
public class IncreaseQuotaJob extends Job {

    /**
     * Extras key under which the scheduler must store the account uid; without it the job fails.
     */
    public static final String ACCOUNT_UID_KEY = "accountUid";
    public static final String TAG = "increase_quota_job_tag";

    IncreaseQuotaJob() {
    }

    @Override
    protected Result onRunJob(final Params params) {
        Timber.d("Running the IncreaseQuotaJob");

        PersistableBundleCompat extras = params.getExtras();
        // A missing key yields the empty default, so the isEmpty check below turns both a missing
        // and an empty uid into FAILURE without any network call.
        final String accountUid = extras.getString(ACCOUNT_UID_KEY, "");

        NetworkCommunicator networkCommunicator = ComponentProvider.getApplicationComponent().getNetworkCommunicator();
        return !TextUtils.isEmpty(accountUid)
                ? decideOnJobResult((new IncreaseQuotaCommand(accountUid, networkCommunicator)).doCommand())
                : Result.FAILURE;
    }

    private Result decideOnJobResult(final IncreaseQuotaCommand.ExecutionResult executionResult) {
        Result result;
        // Only RECOVERABLE_FAILURE asks the framework to run the job again; any value other than
        // SUCCESS and RECOVERABLE_FAILURE falls into default and ends in FAILURE.
        switch (executionResult) {
            case SUCCESS:
                Timber.d("IncreaseQuotaJob finished successfully");
                result = Result.SUCCESS;
                break;

            case RECOVERABLE_FAILURE:
                Timber.d("IncreaseQuotaJob failed, we will reschedule");
                result = Result.RESCHEDULE;
                break;

            default:
                Timber.d("IncreaseQuotaJob failed permanently");
                result = Result.FAILURE;
                break;
        }

        return result;
    }

}
