/*
 * Serves the folder screen's data for the selected account from the database and RestFS, running
 * the work on the IO dispatcher. Each read or sync records the folder id. A content observer on
 * the account's URI then re-emits that id when stored rows change, so a collector reloads the
 * folder it last asked for.
 */
package com.meltarix.portal.android.onlinestorage.explorer

import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.RestFSClient
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.SortOrder
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db.Contract
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.ErrorType
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.SmartDriveException
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.ResourceHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.withContext

/**
 * A folder's content of the selected account: stored in the module's database, brought up to date
 * from RestFS.
 */
class ExplorerRepository(
    private val context: Context,
    private val accountManager: OnlineStorageAccountManager
) {

    /**
     * Written by the fetch methods and read in the observer's main-thread callback, hence
     * volatile.
     */
    @Volatile
    private var lastFolderId: String? = null

    /**
     * Emits the id of the folder last asked for each time the selected account's stored resources
     * change; the store tells changes per account, not per folder.
     */
    fun observeResourceList(): Flow<String> = callbackFlow {
        // The account is looked up once, when collection starts; switching accounts later needs a
        // new collection.
        val accountId = accountManager.getSelectedAccountId()
        val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
            override fun onChange(selfChange: Boolean) {
                // Nothing is sent before any folder was requested; trySend drops the id without
                // suspending if the channel is closed or full.
                lastFolderId?.let { trySend(it) }
            }
        }
        // Without a selected account no observer is registered, so the flow stays silent until it
        // is cancelled.
        if (accountId != null) {
            context.contentResolver.registerContentObserver(Contract.getURI(accountId), true, observer)
        }
        awaitClose { context.contentResolver.unregisterContentObserver(observer) }
    }

    @Throws(SmartDriveException::class)
    suspend fun requestFolderContent(resourceId: String) {
        lastFolderId = resourceId
        withContext(Dispatchers.IO) {
            // With no selected account this is a silent no-op, unlike moveToTrash and rename,
            // which throw.
            accountManager.getSelectedAccount()?.restFsClient?.performResourceSync(null, resourceId, null)
        }
    }

    /**
     * @return the stored children by name, or null while the folder itself was never listed
     */
    suspend fun getFolderContentFromDB(resourceId: String): List<Resource>? {
        lastFolderId = resourceId
        return withContext(Dispatchers.IO) {
            val accountId = accountManager.getSelectedAccountId() ?: return@withContext null
            val helper = ResourceHelper(context)
            val children = helper.getChildren(accountId, resourceId, SortOrder.NAME_ASC)
            // An empty list alone is ambiguous. If the folder's own row exists, the folder is
            // empty and the empty list is returned; if not, null means it was never listed.
            if (children.isEmpty() && helper.getResourceById(resourceId, accountId) == null) null else children
        }
    }

    @Throws(SmartDriveException::class)
    suspend fun moveToTrash(folderId: String, resources: Collection<Resource>) {
        withContext(Dispatchers.IO) {
            restFsClient().performMoveToTrash(folderId, resources.map { it.resourceId }.toTypedArray())
        }
    }

    @Throws(SmartDriveException::class)
    suspend fun rename(resource: Resource, newName: String) {
        withContext(Dispatchers.IO) {
            restFsClient().performRename(resource.resourceId, resource.parentResourceId, newName)
        }
    }

    /**
     * Throws a bad-credentials error when no account is selected, so trashing and renaming report
     * the missing account instead of doing nothing.
     */
    private fun restFsClient(): RestFSClient = accountManager.getSelectedAccount()?.restFsClient
        ?: throw SmartDriveException(ErrorType.GENERAL_BAD_CREDENTIALS, "No cloud account selected")
}
