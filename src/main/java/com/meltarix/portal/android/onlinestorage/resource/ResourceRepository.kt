/*
 * Looks up, renames, describes, trashes and deletes storage resources for the account currently
 * selected in OnlineStorageAccountManager. Reads go to the local content provider through Contract
 * URIs and ResourceHelper, and writes go to the account's restFsClient. getResource and
 * getResourceFlowable check the local store first, then ask the server to sync the resource and
 * read the stored row again. Most operations first need a selected account: some return quietly
 * without one, others assume it is present.
 */
package com.meltarix.portal.android.onlinestorage.resource

import android.content.Context
import com.meltarix.portal.android.lib.string.StringUtils
import com.meltarix.portal.android.lib.util.Optional
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.SmartDriveCommunicator
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db.Contract
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.ErrorType
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.SmartDriveException
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.ResourceHelper
import io.reactivex.Flowable
import io.reactivex.Single
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

class ResourceRepository(
        private val onlineStorageAccountManager: OnlineStorageAccountManager,
        private val context: Context,
        private val resourceHelper: ResourceHelper
) {

    /**
     * Returns an empty string when no account is selected, when no row matches, or when the query
     * throws, so callers cannot tell a missing resource from a failed lookup.
     */
    fun getResourceName(resourceId: String): String {
        var resourceName = ""
        val account = onlineStorageAccountManager.selectedAccount
        if (account != null) {
            try {
                val baseResourceUri = Contract.getBaseResourceUri(account.accountId)
                val cursor = context.contentResolver.query(
                        baseResourceUri,
                        arrayOf("name"),
                        "resourceURI = ?",
                        arrayOf(resourceId),
                        null
                )
                cursor?.use {
                    if (it.moveToFirst()) {
                        // Column 0 is "name", the only column in the projection.
                        resourceName = it.getString(0)
                    }
                }
            } catch (ignored: Exception) {
                Timber.e(ignored, "Could not get resource name")
            }
        }
        return resourceName
    }

    @Throws(SmartDriveException::class)
    fun moveToTrash(resources: Iterable<Resource>) {
        // Without a selected account nothing is sent and no exception is raised.
        val account = onlineStorageAccountManager.selectedAccount ?: return
        val client = account.restFsClient
        // A move names the folder it takes from, so a selection of the timeline, from many folders,
        // goes folder by folder.
        resources.groupBy { it.parentResourceId }.forEach { (parentId, siblings) ->
            client?.performMoveToTrash(parentId, siblings.map { it.resourceId }.toTypedArray())
        }
    }

    /**
     * Runs on the IO dispatcher and needs a selected account; an item whose parent is the trash
     * alias is deleted for good, anything else is moved to the trash.
     */
    suspend fun moveToTrashOrDelete(resource: Resource) = withContext(Dispatchers.IO) {
        if (isInsideTrash(resource)) {
            onlineStorageAccountManager.selectedAccount!!.restFsClient.performDeleteFromTrash(resource.resourceId)
        } else {
            onlineStorageAccountManager.selectedAccount!!
                .restFsClient
                .performMoveToTrash(resource.parentResourceId, arrayOf(resource.resourceId))
        }
    }

    private fun isInsideTrash(resource: Resource): Boolean {
        val serverAliases = SmartDriveCommunicator.getAliases()
        // Only direct children of the trash alias count; a file inside a subfolder of the trash
        // has a different parent id, so it gets moved to the trash again.
        return serverAliases.trash == resource.parentResourceId
    }

    @Throws(SmartDriveException::class)
    fun rename(resource: Resource, newName: String) {
        val account = onlineStorageAccountManager.selectedAccount ?: return
        // The conflict check runs against the local store before any server call, leaving out the
        // resource itself so renaming to its current name is not refused.
        if (ResourceHelper.hasNameConflictsExcludingSelf(
                        context.contentResolver,
                        resource.parentResourceId,
                        resource.resourceId,
                        newName,
                        account.accountId
                )
        ) {
            throw SmartDriveException(ErrorType.GENERAL_FILE_NAME_CONFLICT)
        }
        account.restFsClient.performRename(resource.resourceId, resource.parentResourceId, newName)
    }

    @Throws(SmartDriveException::class)
    fun updateDescription(resource: Resource, newDescription: String) {
        // Unlike rename and moveToTrash, this needs a selected account and does not return early
        // without one.
        val account = onlineStorageAccountManager.selectedAccount!!
        val client = account.restFsClient
        client.performUpdateDescription(resource.resourceId, newDescription)
    }

    fun getResource(resourceId: String): Single<Optional<Resource>> =
            Single.fromCallable {
                val dbResult = getResourceFromDb(resourceId)
                if (!dbResult.isPresent) {
                    getResourceFromApi(resourceId)
                } else {
                    dbResult
                }
            }

    // returns local result first, can return up to 2 results
    fun getResourceFlowable(resourceId: String): Flowable<Optional<Resource>> {
        val dbSingle = Single.fromCallable {
            getResourceFromDb(resourceId)
        }
        val apiSingle = Single.fromCallable { getResourceFromApi(resourceId) }
        // concat starts the server sync only after the local read emits, and runs it even when the
        // local result is already present.
        return Single.concat(dbSingle, apiSingle)
    }

    private fun getResourceFromDb(resourceId: String): Optional<Resource> {
        val dbResource: Resource? = resourceHelper.getResourceById(resourceId, onlineStorageAccountManager.selectedAccountId)

        // A row with an empty parent id is treated as missing, so callers fall back to the server
        // for it.
        return if ((dbResource == null) || StringUtils.isEmpty(dbResource.parentResourceId)) {
            Optional.empty()
        } else {
            Optional.of(dbResource)
        }
    }

    @Throws(SmartDriveException::class)
    private fun getResourceFromApi(resourceId: String): Optional<Resource> {
        // The sync writes into the local store and returns nothing here, so the result is read
        // back through ResourceHelper; unlike the local path, no parent id check applies.
        onlineStorageAccountManager.selectedAccount!!.restFsClient.performResourceSync(null, resourceId, null)
        val apiResource: Resource? = resourceHelper.getResourceById(resourceId, onlineStorageAccountManager.selectedAccountId)

        return apiResource?.let { Optional.of(it) } ?: Optional.empty()
    }
}
