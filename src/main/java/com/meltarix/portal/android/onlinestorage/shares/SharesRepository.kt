/*
 * Loads share data for the currently selected account from two places. Share lists and cached
 * resources come from the local database through the resource helper and the content resolver.
 * Creating, fetching, syncing, updating and deleting shares go to the selected account's REST
 * client. The Rx methods do nothing until subscribed, and only stopSharing and updateShare move
 * their work onto the io scheduler. The selected account is read at the moment each operation
 * runs, and `!!` throws if none is selected.
 */
package com.meltarix.portal.android.onlinestorage.shares

import android.content.ContentResolver
import android.content.Context

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ShareDetail
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.ResourceHelper
import com.meltarix.portal.android.onlinestorage.shares.list.SharesType
import com.meltarix.portal.android.onlinestorage.shares.list.internal.InternalShareListItem

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class SharesRepository(
    private val resourceHelper: ResourceHelper,
    private val onlineStorageAccountManager: OnlineStorageAccountManager,
    context: Context,
    private val repositoryHelper: RepositoryHelper
) {
    private val contentResolver: ContentResolver = context.contentResolver

    /**
     * Uses the local copy first. On a miss it syncs by parent and resource id and then reads again
     * with the non-safe getter, so a sync that did not store the resource surfaces as an error
     * from that getter.
     */
    fun getResourceForId(resourceId: String?, parentResourceId: String?): Single<Resource> {
        return Single.fromCallable {
            val optionalResource = resourceHelper.getResourceByIdSafe(
                resourceId,
                onlineStorageAccountManager.selectedAccountId
            )
            if (optionalResource.isPresent) {
                optionalResource.value
            } else {
                // Not cached locally yet: sync it from the server, then read it back
                val account = onlineStorageAccountManager.selectedAccount!!
                account.restFsClient.performResourceSync(parentResourceId, resourceId, null)
                resourceHelper.getResourceById(
                    resourceId,
                    onlineStorageAccountManager.selectedAccountId
                )
            }
        }
    }

    fun observeDatabaseUpdates(): Flowable<DatabaseChangedEvent> {
        return repositoryHelper.observeDatabaseChanges()
    }

    /**
     * Single cannot emit null, so a null detail from the client is turned into a
     * NullPointerException error. Any exception, including a missing selected account, reaches
     * onError instead of being thrown to the subscriber.
     */
    fun getShareDetail(resourceId: String?): Single<ShareDetail> = Single.create { emitter ->
        try {
            val account = onlineStorageAccountManager.selectedAccount!!
            val shareDetail = account.restFsClient.performGetShare(resourceId)
            shareDetail?.let(emitter::onSuccess) ?: emitter.onError(NullPointerException())
        } catch (e: Exception) {
            emitter.onError(e)
        }
    }

    /**
     * The event from ShareSyncedEvent.next() is produced only after the sync call returns, and a
     * failed sync becomes an error of the Single.
     */
    fun performSyncShares(): Single<ShareSyncedEvent> {
        return Single.fromCallable {
            val account = onlineStorageAccountManager.selectedAccount!!
            account.restFsClient.performSyncShares()
            ShareSyncedEvent.next()
        }
    }

    /**
     * Builds a flat list in which each section header is followed by its items, active before
     * expired, and a section with no shares is left out entirely. For example, 2 active and 0
     * expired gives [Section(ACTIVE), Resource, Resource], and two empty queries give an empty
     * list.
     */
    fun getSharesWithSectionFromDb(): List<InternalShareListItem> {
        val result = mutableListOf<InternalShareListItem>()
        val activeSharesList = activeSharesFromDb()
        val expiredSharesList = expiredSharesFromDb()

        if (activeSharesList.isNotEmpty()) {
            result.add(InternalShareListItem.Section(SharesType.ACTIVE))
            activeSharesList.map(InternalShareListItem::Resource).let(result::addAll)
        }
        if (expiredSharesList.isNotEmpty()) {
            result.add(InternalShareListItem.Section(SharesType.EXPIRED))
            expiredSharesList.map(InternalShareListItem::Resource).let(result::addAll)
        }
        return result
    }

    private fun activeSharesFromDb() = resourceHelper.queryAllActiveShares(
        onlineStorageAccountManager.selectedAccountId,
        contentResolver
    )

    private fun expiredSharesFromDb() = resourceHelper.queryAllExpiredShares(
        onlineStorageAccountManager.selectedAccountId,
        contentResolver
    )

    /**
     * Blocks on the caller's thread and throws directly; createShareSingle wraps it to defer the
     * call to subscription time.
     */
    fun createShare(resource: Resource): ShareDetail {
        val account = onlineStorageAccountManager.selectedAccount!!
        return account.restFsClient.performCreateShare(resource.resourceId, resource.name)
    }

    fun createShareSingle(resource: Resource): Single<ShareDetail> {
        return Single.fromCallable {
            createShare(resource)
        }
    }

    /**
     * A null id fails inside the action, so it arrives as an error of the Completable rather than
     * being thrown at call time.
     */
    fun stopSharing(resourceId: String?): Completable {
        return Completable.fromAction {
            val account = onlineStorageAccountManager.selectedAccount!!
            account.restFsClient.performDeleteShare(resourceId!!)
        }.subscribeOn(Schedulers.io())
    }

    fun updateShare(newShareDetail: ShareDetail?): Completable {
        return Completable.fromAction {
            val account = onlineStorageAccountManager.selectedAccount!!
            account.restFsClient.performUpdateShare(newShareDetail!!)
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Runs synchronously on the caller's thread with no Rx wrapper, so failures are thrown
     * straight to the caller.
     */
    fun requestDeleteShares(sharedResourceIds: List<String?>) {
        val account = onlineStorageAccountManager.selectedAccount!!
        account.restFsClient.requestDeleteShares(sharedResourceIds)
    }
}
