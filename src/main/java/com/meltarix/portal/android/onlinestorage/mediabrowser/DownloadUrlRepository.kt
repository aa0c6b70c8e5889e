/*
 * Looks up a resource's download address with a blocking call through the selected account's
 * client and wraps the outcome: Success with the parsed Uri, or Error carrying the
 * SmartDriveException.
 */
package com.meltarix.portal.android.onlinestorage.mediabrowser

import android.net.Uri
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.ErrorType
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.SmartDriveException
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.Result

/**
 * The address a player downloads a resource from, as RestFS gives it with the resource; blocks.
 */
class DownloadUrlRepository(private val accountManager: OnlineStorageAccountManager) {

    fun getDownloadUriForResource(resource: Resource): Result<Uri, Exception> = try {
        // No selected account, or one without a client, becomes a bad-credentials error rather
        // than a null.
        val client = accountManager.selectedAccount?.restFsClient
            ?: throw SmartDriveException(ErrorType.GENERAL_BAD_CREDENTIALS, "No cloud account selected")
        val uri = client.performResourceSync(resource.parentResourceId, resource.resourceId, null).meta?.downloadURI
            ?: throw SmartDriveException(ErrorType.NETWORK_RESPONSE_NOT_FOUND, "No download address")
        Result.Success(Uri.parse(uri))
    } catch (e: SmartDriveException) {
        Result.Error(e)
    }
}
