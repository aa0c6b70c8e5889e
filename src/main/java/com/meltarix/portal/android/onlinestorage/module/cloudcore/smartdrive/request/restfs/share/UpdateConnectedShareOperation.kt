/*
 * Builds a PATCH request to connectedShare/<shareHash> that updates an existing share's name, PIN
 * flag, permissions and expiration. The body pairs an UpdateConnectedShare with a list of property
 * names. Only an unset expiration adds a name to that list. The reply is read as a plain Object
 * and ignored: there is no local sync and no URL conversion. Parceling follows the same order as
 * creation: base state first, then the share.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.share

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.databind.JavaType
import com.fasterxml.jackson.databind.type.TypeFactory
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ConnectedShare
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.SharePermission
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.AbstractRestFSOperation
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.builder.AbstractBodyBuilder
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.builder.BodyBuilder
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.builder.requestsmodel.UpdateConnectedShare
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.builder.requestsmodel.UpdateConnectedShareRequestBody

class UpdateConnectedShareOperation : AbstractRestFSOperation<Any> {
    /**
     * Source of every body field and of the hash in the path. It is written to the parcel after
     * the base state.
     */
    private val connectedShare: ConnectedShare

    /**
     * Reads the share only after super(parcel) has consumed the base fields, mirroring
     * writeToParcel.
     */
    private constructor(parcel: Parcel) : super(parcel) {
        this.connectedShare = ConnectedShare.create(parcel)
    }

    /**
     * @param accountId the id of the account.
     * @param connectedShare the share information.
     */
    constructor(accountId: AccountId, connectedShare: ConnectedShare) : super(
        "$PATH/${connectedShare.shareHash}",
        AbstractRestFSOperation.Method.PATCH,
        accountId
    ) {
        // For example, a shareHash of "abc" targets "connectedShare/abc" with PATCH.
        this.connectedShare = connectedShare
    }

    override fun builder(): AbstractBodyBuilder {
        // Read is always sent as true. Write and delete both follow writable, so the share's
        // readable and deletable values are not used here.
        val permissions = SharePermission(
            true,
            connectedShare.writable,
            connectedShare.writable
        )

        // -1 is sent as no expiration; a missing expiration is listed as a property to update
        val expiration: Long? = if (connectedShare.shareExpirationMillis == -1L) {
            null
        } else {
            connectedShare.shareExpirationMillis
        }
        // Only the expiration check below adds to this list, so it ends up holding zero or one
        // names.
        val properties = mutableListOf<String>()
        if (expiration == null) {
            properties.add("shareExpirationMillis")
        }
        return BodyBuilder(
            UpdateConnectedShareRequestBody(
                connectedShare = UpdateConnectedShare(
                    hasPin = connectedShare.hasPin,
                    shareExpirationMillis = expiration,
                    shareName = connectedShare.name,
                    sharePermission = permissions
                ),
                updateProperties = properties.toTypedArray()
            )
        )
    }

    /**
     * The update leaves the local database untouched.
     */
    override fun syncLocalDB(context: Context, responsePojo: Any?, headers: Map<String, String>) {
        /* Do nothing */
    }

    override fun getResponseType(factory: TypeFactory): JavaType {
        // Binding to Object lets Jackson accept any JSON shape, such as a map, list or scalar,
        // without a model class.
        return factory.constructType(Any::class.java)
    }

    override fun convertURLsToInternalIds(responseWithRelativePaths: Any?) {
        /* Do nothing */
    }

    /**
     * Must mirror the private constructor: base state first, then the share.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        connectedShare.writeToParcel(parcel, flags)
    }

    companion object {
        const val PATH: String = "connectedShare"

        @JvmField
        val CREATOR: Parcelable.Creator<UpdateConnectedShareOperation> = object : Parcelable.Creator<UpdateConnectedShareOperation> {
            override fun createFromParcel(parcel: Parcel): UpdateConnectedShareOperation {
                return UpdateConnectedShareOperation(parcel)
            }

            override fun newArray(size: Int): Array<UpdateConnectedShareOperation?> {
                return arrayOfNulls(size)
            }
        }
    }
}
