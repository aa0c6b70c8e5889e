/*
 * Keeps the server-side list of connected shares in step with the external shares a user opens,
 * and builds the grouped list shown for them. Every read goes through getConnectedShares, which
 * fetches the list again from the selected account's restFsClient and maps each entry into a
 * ConnectedShare, so no share state is held between calls. The create, update and error-update
 * paths each build a candidate share and compare it with the stored one. They call the server and
 * post an ExternalShareAlteredEventBus event only when the share is new or differs.
 */
package com.meltarix.portal.android.onlinestorage.shares

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ConnectedShare
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ResponseInfo
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.SmartDriveException
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.UserInfoStore
import com.meltarix.portal.android.onlinestorage.shares.link.ExternalShareAlteredEventBus
import com.meltarix.portal.android.onlinestorage.shares.link.ExternalShareContext
import com.meltarix.portal.android.onlinestorage.shares.list.SharesType
import com.meltarix.portal.android.onlinestorage.shares.list.external.ExternalShareListItem

/**
 * Class to save all connected shares and edit and delete them
 */
class ConnectedSharesRepository(
    private val onlineStorageAccountManager: OnlineStorageAccountManager,
    private val shareExpirityDecider: ShareExpirityDecider,
    private val externalShareAlteredEventBus: ExternalShareAlteredEventBus,
    private val userInfoStore: UserInfoStore
) {

    /**
     * Builds a ConnectedShare from the share response, refuses shares owned by the caller's own
     * account, then creates or updates the stored entry. An identical stored entry causes no
     * server call and no event. The !! on the account and on shareResponse.share throws if either
     * is missing.
     */
    @Throws(SmartDriveException::class)
    fun createOrUpdateConnectedShare(accountId: AccountId, externalShareContext: ExternalShareContext, shareResponse: ResponseInfo) {
        val connectedAccount = onlineStorageAccountManager.getAccount(accountId)!!
        val sessionAccount = userInfoStore.getAccount(accountId)
        // The owner id with every "@" removed is compared with the session account's osServiceId,
        // so an owner "@abc" matches service id "abc". With no session account the left side is
        // null and never equals the string, so no exception is thrown.
        if (sessionAccount?.osServiceId == getOsServiceIdOfExternalShare(externalShareContext)) {
            throw RuntimeException("User opened share with his own account don't connect!")
        }

        val rootElement = shareResponse.share!!
        // Only the first element of the share list supplies the pin, expiration and permission
        // values, and an empty list makes this index throw.
        val rootShareElement = rootElement.share[0]
        val foundConnectedShare = ConnectedShare(
            ownerName = externalShareContext.ownerId,
            shareHash = externalShareContext.shareHash,
            resourceType = shareResponse.info.resourceType,
            name = shareResponse.info.name,
            hasPin = rootShareElement.hasPin,
            shareExpirationMillis = rootShareElement.expirationMillis,
            shareCreationMillis = shareResponse.info.creationMillis,
            writable = rootShareElement.resourcePermission.writable,
            readable = rootShareElement.resourcePermission.readable,
            deletable = rootShareElement.resourcePermission.deletable
        )
        val connectedShares = getConnectedShares()

        // A stored share matches only when both the hash and the owner agree. The same hash under
        // another owner counts as a different share.
        val existingShare = connectedShares.firstOrNull { connectedShareWrapper ->
            connectedShareWrapper.shareHash == externalShareContext.shareHash &&
                    connectedShareWrapper.ownerName == externalShareContext.ownerId
        }

        // A new share is created and announced as ADDED. An existing one is sent as an update only
        // when some field differs, and is then announced as MODIFIED.
        if (existingShare == null) {
            connectedAccount.restFsClient.performCreateConnectedShare(foundConnectedShare)
            externalShareAlteredEventBus.post(ExternalShareAlteredEventBus.Event(ExternalShareAlteredEventBus.EventType.CONNECTED_SHARE_ADDED))
        } else if (isConnectedShareModified(existingShare, foundConnectedShare)) {
            connectedAccount.restFsClient.performUpdateConnectedShare(foundConnectedShare)
            externalShareAlteredEventBus.post(ExternalShareAlteredEventBus.Event(ExternalShareAlteredEventBus.EventType.CONNECTED_SHARE_MODIFIED))
        }
    }

    /**
     * Patches the stored share after a failed open. A non-null shareHasPin or expirationMillis
     * replaces that field, and null leaves it as stored. For example, if the stored hasPin is
     * false and shareHasPin is true, an update is sent and MODIFIED is posted. It returns quietly
     * when no matching share is stored.
     */
    @Throws(SmartDriveException::class)
    fun updateConnectedShareOnError(accountId: AccountId, externalShareContext: ExternalShareContext, shareHasPin: Boolean? = null, expirationMillis: Long? = null) {
        val existingShare = findConnectedShare(externalShareContext) ?: return
        // Working on a copy keeps existingShare unchanged for the comparison below.
        var updatedShare = existingShare.copy()
        if (shareHasPin != null) {
            updatedShare = updatedShare.copy(hasPin = shareHasPin)
        }
        if (expirationMillis != null) {
            updatedShare = updatedShare.copy(shareExpirationMillis = expirationMillis)
        }
        if (isConnectedShareModified(existingShare, updatedShare)) {
            // The account is looked up only when an update is needed, and !! throws if accountId
            // is unknown.
            val connectedAccount = onlineStorageAccountManager.getAccount(accountId)!!
            connectedAccount.restFsClient.performUpdateConnectedShare(updatedShare)
            externalShareAlteredEventBus.post(ExternalShareAlteredEventBus.Event(ExternalShareAlteredEventBus.EventType.CONNECTED_SHARE_MODIFIED))
        }
    }

    @Throws(SmartDriveException::class)
    fun isShareConnected(externalShareContext: ExternalShareContext): Boolean {
        return findConnectedShare(externalShareContext) != null
    }

    @Throws(SmartDriveException::class)
    private fun findConnectedShare(externalShareContext: ExternalShareContext): ConnectedShare? {
        return getConnectedShares().firstOrNull { connectedShare ->
            connectedShare.shareHash == externalShareContext.shareHash &&
                    connectedShare.ownerName == externalShareContext.ownerId
        }
    }

    /**
     * Relies on ConnectedShare's equals, so any differing field, including name or creation time,
     * counts as a change.
     */
    private fun isConnectedShareModified(connectedShare: ConnectedShare, newConnectedShare: ConnectedShare): Boolean {
        return connectedShare != newConnectedShare
    }

    private fun getOsServiceIdOfExternalShare(externalShareContext: ExternalShareContext): String {
        return externalShareContext.ownerId.replace("@", "")
    }

    /**
     * Uses the selected account rather than an accountId argument, and flattens each entry's
     * permission object into the three boolean fields.
     */
    @Throws(SmartDriveException::class)
    private fun getConnectedShares(): List<ConnectedShare> = onlineStorageAccountManager.getSelectedAccount()!!.restFsClient.performGetConnectedShares().map {
        ConnectedShare(
            ownerName = it.ownerName,
            shareHash = it.shareHash,
            resourceType = it.resourceType,
            name = it.name,
            hasPin = it.hasPin,
            shareExpirationMillis = it.shareExpirationMillis,
            shareCreationMillis = it.shareCreationMillis,
            writable = it.permission.writable,
            readable = it.permission.readable,
            deletable = it.permission.deletable
        )
    }

    /**
     * Returns a flat list with an ACTIVE section header followed by its shares, then an EXPIRED
     * header followed by its shares. A header is added only when its group is non-empty, so no
     * connected shares gives an empty list.
     */
    @Throws(SmartDriveException::class)
    fun getSharesWithSection(): List<ExternalShareListItem> {
        val externalShareItems = mutableListOf<ExternalShareListItem>()
        val connectedShares = getConnectedShares()
        // A missing expiration is passed to the decider as -1L, and the same substitution is used
        // for both filters so they judge each share alike.
        val activeShares = connectedShares.filter { !shareExpirityDecider.isExpired(it.shareExpirationMillis ?: -1L) }
        val expiredShares = connectedShares.filter { shareExpirityDecider.isExpired(it.shareExpirationMillis ?: -1L) }

        if (activeShares.isNotEmpty()) {
            externalShareItems.add(ExternalShareListItem.Section(SharesType.ACTIVE))
            // Items are sorted ascending by expiration millis, and compareBy places null
            // expirations first.
            externalShareItems.addAll(activeShares.map { ExternalShareListItem.Resource(it) }.sortedWith(compareBy({ it.resource.shareExpirationMillis }, { it.resource.shareExpirationMillis })))
        }

        if (expiredShares.isNotEmpty()) {
            externalShareItems.add(ExternalShareListItem.Section(SharesType.EXPIRED))
            externalShareItems.addAll(expiredShares.map { ExternalShareListItem.Resource(it) }.sortedWith(compareBy({ it.resource.shareExpirationMillis }, { it.resource.shareExpirationMillis })))
        }

        return externalShareItems
    }

    /**
     * Deletes by hash alone on the selected account, and no ExternalShareAlteredEventBus event is
     * posted.
     */
    @Throws(SmartDriveException::class)
    fun deleteShare(shareHash: String) {
        onlineStorageAccountManager.getSelectedAccount()!!.restFsClient.performDeleteConnectedShares(shareHash)
    }
}
