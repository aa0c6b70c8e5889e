/*
 * Refreshes the PostAvise status of every stored account that has the POST_AVISE feature active,
 * on a repeating schedule. schedule enqueues one unique periodic request that runs only while a
 * network connection exists. Its interval comes from TimeoutConfigBlock. On each run, doWork reads
 * the accounts on the IO dispatcher, requests the status for each qualifying account and stores it
 * on that account. Dependencies are injected in the init block, so they are set before doWork
 * runs.
 */
package com.meltarix.portal.jobs

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log

import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import com.meltarix.portal.account.Account
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.featuretoggle.FeatureEnum
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.manager.TimeoutConfigBlock
import com.meltarix.portal.ui.post.PostAviseRequestManager

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import timber.log.Timber

@SuppressLint("LogNotTimber")
class PostAviseUserStateUpdateWorker(context: Context, workerParameters: WorkerParameters) :
    CoroutineWorker(context, workerParameters) {

    @Inject
    internal lateinit var postAviseRequestManager: PostAviseRequestManager

    @Inject
    internal lateinit var preferences: Preferences

    @Inject
    internal lateinit var featureManager: FeatureManager

    init {
        // The lateinit fields throw if they are read before this injection, so it must happen at
        // construction.
        ComponentProvider.getApplicationComponent().inject(this)
    }

    override suspend fun doWork(): Result {
        return withContext(Dispatchers.IO) {
            Timber.i("Periodic work is executing")

            val accounts: Array<Account> = preferences.accounts

            // The first exception stops the loop. Accounts handled before it keep their newly
            // stored state, and the whole run is retried later, which queries those accounts
            // again.
            return@withContext try {
                accounts.filter { account ->
                    featureManager.isFeatureActivatedForAccount(account, FeatureEnum.POST_AVISE)
                }.forEach { account ->
                    account.storePostAviseState(
                        postAviseRequestManager.getPostAviseStatus(account.uuid)
                    )
                }
                Result.success()
            } catch (e: Exception) {
                Timber.w(e, "failed to request DPAG State, lets retry")
                Result.retry()
            }
        }
    }

    companion object {
        private const val WORKER_NAME = "PostAviseUserStateUpdateWorker"

        fun schedule(context: Context) {
            Log.v("PostAviseUserWorker", "post avise update scheduled")

            val workRequest = context.getRequestWorkerBuilder()
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
                .build()

            // With KEEP, calling schedule again while the work is already enqueued leaves the
            // original request in place. A changed interval from TimeoutConfigBlock therefore has
            // no effect until the existing work is removed.
            WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork(
                    WORKER_NAME,
                    ExistingPeriodicWorkPolicy.KEEP,
                    workRequest
                )
        }

        private fun Context.getRequestWorkerBuilder(): PeriodicWorkRequest.Builder {
            // The timeout value is read as milliseconds and used as the repeat interval.
            // WorkManager raises any interval below its minimum up to that minimum.
            return PeriodicWorkRequest.Builder(
                PostAviseUserStateUpdateWorker::class.java,
                TimeoutConfigBlock.getPostAviseTimeout(this), TimeUnit.MILLISECONDS
            )
        }
    }
}
