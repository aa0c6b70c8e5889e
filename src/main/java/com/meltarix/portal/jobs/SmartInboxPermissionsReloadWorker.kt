/*
 * Reloads the smart inbox permissions of a single account in the background. schedule stores the
 * account UUID as input data and enqueues a one-time request that needs a network connection.
 * createWork reads the UUID back and maps the store's reload result to a work result. Because each
 * request is unique per account, requests for different accounts run independently.
 */
package com.meltarix.portal.jobs

import android.content.Context

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.RxWorker
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import com.meltarix.portal.account.Preferences
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.ui.smartinbox.SmartInboxPermissionStore

import io.reactivex.Single

import javax.inject.Inject

class SmartInboxPermissionsReloadWorker(context: Context, workerParams: WorkerParameters) :
    RxWorker(context, workerParams) {

    @Inject
    lateinit var smartInboxPermissionStore: SmartInboxPermissionStore

    @Inject
    lateinit var preferences: Preferences

    init {
        ComponentProvider.getApplicationComponent().inject(this)
    }

    override fun createWork(): Single<Result> {
        // Without a UUID there is nothing to reload, so the work fails at once and is not retried.
        return inputData.getString(KEY_ACCOUNT_UUID)?.let {
            smartInboxPermissionStore
                .reloadPermissions(it)
                .map { reloaded ->
                    if (reloaded) {
                        Result.success()
                    } else {
                        // A false reload outcome asks WorkManager to run the work again under its
                        // backoff policy instead of failing it.
                        Result.retry()
                    }
                }
        } ?: Single.just(Result.failure())
    }

    companion object {
        @JvmStatic
        fun schedule(context: Context, accountUuid: String?) {
            // A null UUID enqueues nothing.
            accountUuid ?: return
            val inputData = Data.Builder()
                .putString(KEY_ACCOUNT_UUID, accountUuid)
                .build()

            val worker = OneTimeWorkRequest.Builder(SmartInboxPermissionsReloadWorker::class.java)
                .setInputData(inputData)
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
                .build()

            WorkManager.getInstance(context)
                .enqueueUniqueWork("${WORKER_NAME}-${accountUuid}", ExistingWorkPolicy.REPLACE, worker)
        }

        const val KEY_ACCOUNT_UUID = "KEY_ACCOUNT_UUID"
        const val WORKER_NAME = "SmartInboxPermissionsUpdateWorker"
    }
}
