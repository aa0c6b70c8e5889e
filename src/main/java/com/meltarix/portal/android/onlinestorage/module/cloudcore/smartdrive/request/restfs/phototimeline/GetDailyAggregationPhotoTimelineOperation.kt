/*
 * Describes a POST to "search/facets" that asks for a daily aggregation of visual resources
 * outside the trash, created up to a given server time, parsed as ResponseDailyAggregation. The
 * body wraps GetPhotoTimelineOperation's shared timeline query in a facet body over user
 * creation-date metadata. The time bound is the only extra state and crosses a Parcel after the
 * base class fields, so reading and writing must keep the same order. The response is neither
 * rewritten nor stored locally.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.phototimeline

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.databind.JavaType
import com.fasterxml.jackson.databind.node.ContainerNode
import com.fasterxml.jackson.databind.type.TypeFactory
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.SmartDriveCommunicator
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ResponseDailyAggregation
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.AbstractRestFSOperation
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.LocalDataSyncFailedException
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.builder.AbstractBodyBuilder
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.builder.BodyBuilder
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.builder.NonParcelableBodyBuilder
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.builder.facets.FacetBody
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.builder.facets.FacetOperations

/**
 * Performs a search query to retrieve the visual resources of a user outside the trash
 * in form of a daily aggregation.
 *
 * @param accountId account required to build the query.
 * @param serverCreationTimeRangeTo upper bound of the server creation time of the searched files,
 * timestamp (unix milliseconds).
 */
open class GetDailyAggregationPhotoTimelineOperation : AbstractRestFSOperation<ResponseDailyAggregation> {

    companion object {
        private const val SEARCH_REQUEST_PATH = "search/facets"
        /**
         * Namespace and property that key the single facet requested in the body, nested as
         * namespace to property.
         */
        const val NAMESPACE_META_USER = "ui:meta:user"
        const val PROPERTY_CREATED_DATE = "createdate"

        @JvmField
        val CREATOR: Parcelable.Creator<GetDailyAggregationPhotoTimelineOperation> =
                object : Parcelable.Creator<GetDailyAggregationPhotoTimelineOperation> {

                    override fun createFromParcel(source: Parcel):
                            GetDailyAggregationPhotoTimelineOperation {
                        return GetDailyAggregationPhotoTimelineOperation(source)
                    }

                    override fun newArray(size: Int): Array<GetDailyAggregationPhotoTimelineOperation?> {
                        return arrayOfNulls(size)
                    }

                }
    }

    /**
     * Upper bound in unix milliseconds on server creation time, passed into the timeline query.
     */
    private val serverCreationTimeRangeTo: Long

    constructor(accountId: AccountId, serverCreationTimeRangeTo: Long) :
            super(SEARCH_REQUEST_PATH, AbstractRestFSOperation.Method.POST, null, accountId, "") {
        this.serverCreationTimeRangeTo = serverCreationTimeRangeTo
    }

    constructor(input: Parcel) : super(input) {
        // Read after super(input) has consumed the base fields, matching the write order in
        // writeToParcel.
        serverCreationTimeRangeTo = input.readLong()
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        super.writeToParcel(out, flags)
        out.writeLong(serverCreationTimeRangeTo)
    }

    override fun getResponseType(factory: TypeFactory): JavaType =
            factory.constructType(ResponseDailyAggregation::class.java)

    /**
     * No-op: the aggregation response is used as returned, with no URL conversion.
     */
    override fun convertURLsToInternalIds(responseWithRelativePaths: ResponseDailyAggregation?) = Unit

    /**
     * No-op: nothing is written to the local database, so LocalDataSyncFailedException is never
     * thrown here.
     */
    @Throws(LocalDataSyncFailedException::class)
    override fun syncLocalDB(context: Context, responsePojo: ResponseDailyAggregation?, headers: Map<String, String>) = Unit


    override fun builder(): AbstractBodyBuilder {
        return object : NonParcelableBodyBuilder() {

            /**
             * Builds the timeline query with the trash alias prefixed by "../", unlike
             * GetPhotoTimelineOperation, which passes the alias unchanged. It then requests one
             * facet on "createdate", with FacetOperations given null and an empty array.
             */
            override fun build(): ContainerNode<*> =
                    BodyBuilder(
                            FacetBody(
                                    GetPhotoTimelineOperation.timelineQuery(trashPath = "../${SmartDriveCommunicator.getAliases().trash}", serverCreationTimeRangeTo = serverCreationTimeRangeTo),
                                    mapOf(NAMESPACE_META_USER to mapOf(PROPERTY_CREATED_DATE to FacetOperations(null, emptyArray())))))
                            .build()

        }
    }
}
