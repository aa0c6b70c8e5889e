/*
 * Builds a PUT request that creates a connected share at the path connectedShare/<shareHash>,
 * sending the share's owner, name, resource type, PIN flag, permissions and both timestamps as the
 * body. The server reply is deserialized into ResponseCreateConnectedShare, but nothing is stored
 * locally and no URLs are rewritten. The operation is Parcelable. The base class state goes into
 * the parcel first and the share follows, and the private constructor reads them back in that same
 * order.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.share

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.databind.JavaType
import com.fasterxml.jackson.databind.type.TypeFactory
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ConnectedShare
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ResponseCreateConnectedShare
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.SharePermission
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.AbstractRestFSOperation
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.LocalDataSyncFailedException
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.builder.AbstractBodyBuilder
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.builder.BodyBuilder
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.builder.requestsmodel.CreateConnectedSharesRequestBody

class CreateConnectedShareOperation : AbstractRestFSOperation<ResponseCreateConnectedShare> {
    /**
     * Set once by either constructor and never changed. It feeds the request body and is the
     * second part of the parcel.
     */
    private val connectedShare: ConnectedShare

    /**
     * super(parcel) consumes the base fields first, so ConnectedShare.create starts exactly where
     * writeToParcel appended the share.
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
        AbstractRestFSOperation.Method.PUT,
        accountId
    ) {
        // The super call above already fixed the target path, so a shareHash of "abc" gives
        // "connectedShare/abc".
        this.connectedShare = connectedShare
    }

    override fun builder(): AbstractBodyBuilder {
        // Permissions take readable, writable and deletable in that order. Both millisecond values
        // pass through unchanged, so a -1 expiration is sent as -1 here.
        return BodyBuilder(CreateConnectedSharesRequestBody(
            connectedShare.ownerName,
            connectedShare.name,
            connectedShare.resourceType,
            connectedShare.hasPin,
            SharePermission(connectedShare.readable, connectedShare.writable, connectedShare.deletable),
            connectedShare.shareExpirationMillis,
            connectedShare.shareCreationMillis
        ))
    }

    /**
     * Creation leaves the local database untouched, so the declared exception never comes from
     * this body.
     */
    @Throws(LocalDataSyncFailedException::class)
    override fun syncLocalDB(context: Context, responsePojo: ResponseCreateConnectedShare?, headers: Map<String, String>) {
        /* Do nothing */
    }

    /**
     * Jackson builds the type from the class. syncLocalDB and convertURLsToInternalIds therefore
     * receive a typed ResponseCreateConnectedShare or null.
     */
    override fun getResponseType(factory: TypeFactory): JavaType {
        // Read as the operation's own type: a map here reached syncLocalDB as a ClassCastException.
        return factory.constructType(ResponseCreateConnectedShare::class.java)
    }

    /**
     * Any paths in the response are left as the server returned them.
     */
    override fun convertURLsToInternalIds(responseWithRelativePaths: ResponseCreateConnectedShare?) {
        /* Do nothing */
    }

    /**
     * This write order must match the private constructor's read order, or the share fields would
     * be read from the wrong bytes.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        connectedShare.writeToParcel(parcel, flags)
    }

    companion object {
        /**
         * Shared endpoint prefix; each operation appends its own share hash.
         */
        const val PATH: String = "connectedShare"

        @JvmField
        val CREATOR: Parcelable.Creator<CreateConnectedShareOperation> = object : Parcelable.Creator<CreateConnectedShareOperation> {
            override fun createFromParcel(parcel: Parcel): CreateConnectedShareOperation {
                return CreateConnectedShareOperation(parcel)
            }

            override fun newArray(size: Int): Array<CreateConnectedShareOperation?> {
                return arrayOfNulls(size)
            }
        }
    }
}
