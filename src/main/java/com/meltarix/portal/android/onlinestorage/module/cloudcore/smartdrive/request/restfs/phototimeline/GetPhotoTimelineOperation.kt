/*
 * Describes a paged POST to "search" for visual resources outside the trash, optionally capped by
 * server creation time, with the reply parsed as ResponsePagedSearch. The companion's
 * timelineQuery builds the JSON query tree. The daily aggregation operation and the
 * latest-by-creation builder share it, while builder() feeds it the trash alias and this
 * instance's time bound. The query string, including paging, is fixed at construction and appended
 * to the path by getSubstitutedPath, and getHeaders sets the versioned Accept type. Both instance
 * fields cross Parcel boundaries as string then long, after the base class data.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.phototimeline

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.databind.JavaType
import com.fasterxml.jackson.databind.node.ContainerNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.fasterxml.jackson.databind.type.TypeFactory
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.SmartDriveCommunicator
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ResponsePagedSearch
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.AbstractRestFSOperation
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.LocalDataSyncFailedException
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.builder.AbstractBodyBuilder
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.builder.NonParcelableBodyBuilder
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.builder.SearchQueryBuilder.RangeBuilder
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.builder.SearchQueryBuilder.ancestor
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.builder.SearchQueryBuilder.and
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.builder.SearchQueryBuilder.exact
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.builder.SearchQueryBuilder.not

/**
 * Performs a search query to retrieve the visual resources of a user outside the trash.
 *
 * @param accountId account required to build the query.
 * @param serverCreationTimeRangeTo upper bound of the server creation time of the searched files,
 * timestamp (unix milliseconds).
 */
open class GetPhotoTimelineOperation : AbstractRestFSOperation<ResponsePagedSearch> {

    companion object {
        private const val NAMESPACE_UI_MEDIA = "ui:media"
        private const val NAMESPACE_UI_FS = "ui:fs"
        private const val PROPERTY_CREATION_MILLIS = "creationMillis"
        private const val NAMESPACE_UI_META_DOCUMENT = "ui:meta:document"
        private const val PROPERTY_WIDTH = "width"
        private const val PROPERTY_VISUAL = "visual"
        private const val ACCEPT_HEADER = "application/vnd.ui.restfs.searchresult-v2+json"
        private const val SEARCH_REQUEST_PATH = "search"
        /**
         * Kept as a String because RangeBuilder bounds are strings. Used as the lower bound on
         * ui:meta:document width, so media narrower than this are left out.
         */
        private const val MINIMUM_TIMELINE_MEDIA_WIDTH = "100"
        /**
         * Fixed query string starting with "?". It requests shares, thumbnails, metadata, parents
         * and props, sorts on ui:meta:user.created then creationMillis, and limits returned fields
         * to a percent-encoded comma-separated list; paging is appended per instance.
         */
        private const val SEARCH_OPERATION_QUERY_PARAMS = "?option=shares&option=thumbnails" +
                "&option=metadata&option=parents&option=props&sort=ui:meta:user.created-d,creationMillis-d" +
                "&fields=ui%3Afs%2Cui%3Ashare%2Cui%3Alink%2Cui%3Ameta%3Aexif%2Cui%3Ameta%3Adocument.latitude%2Cui%3Ameta%3Adocument.longitude" +
                "%2Cui%3Ameta%3Adocument.height%2Cui%3Ameta%3Adocument.width%2Cui%3Ameta%3Aexif.10F%2Cui%3Ameta%3Aexif.110" +
                "%2Cui%3Ameta%3Aexif.819A%2Cui%3Ameta%3Aexif.9201%2Cui%3Ameta%3Aexif.9202%2Cui%3Ameta%3Aexif.829D%2Cui%3Ameta%3Aexif.8827" +
                "%2Cui%3Ameta%3Aexif.920A%2Cui%3Ameta%3Auser.created%2Cui%3Ameta%3Aresource.mimetype%2Cui%3Aphotoalbum.description"

        @JvmField
        val CREATOR: Parcelable.Creator<GetPhotoTimelineOperation> =
                object : Parcelable.Creator<GetPhotoTimelineOperation> {

                    override fun createFromParcel(source: Parcel): GetPhotoTimelineOperation {
                        return GetPhotoTimelineOperation(source)
                    }

                    override fun newArray(size: Int): Array<GetPhotoTimelineOperation?> {
                        return arrayOfNulls(size)
                    }

                }

        /**
         * xxxFrom and xxxTo refer to chronology records limits. Creation stamps are returned and
         * expressed from newer to latest (xxxFrom: newer, xxxTo: later (in the past with respect to fromRange
         * but nominally ahead of xxxFrom)
         */
        fun timelineQuery(trashPath: String, serverCreationTimeRangeTo: Long? = null): ObjectNode =
                and(
                        exact(NAMESPACE_UI_MEDIA, PROPERTY_VISUAL, true.toString()),
                        not(ancestor(trashPath, false)),
                        RangeBuilder()
                                .apply {
                                    // The query ANDs three conditions: ui:media visual equal to
                                    // "true", not under trashPath, and a range. With a null bound
                                    // no rangeTo is added, so the range carries only the width
                                    // lower bound. For example, 1700000000000 adds a rangeTo on
                                    // ui:fs creationMillis with the text "1700000000000".
                                    serverCreationTimeRangeTo?.let {
                                        rangeTo(
                                                NAMESPACE_UI_FS,
                                                PROPERTY_CREATION_MILLIS,
                                                it.toString())
                                    }
                                }.rangeFrom(
                                        NAMESPACE_UI_META_DOCUMENT,
                                        PROPERTY_WIDTH,
                                        MINIMUM_TIMELINE_MEDIA_WIDTH)
                                .build())
                        .node

    }

    /**
     * Complete query string including paging, fixed at construction so it survives parcelling
     * unchanged.
     */
    private val searchQueryParamsWithOffset: String
    /**
     * Upper bound passed to timelineQuery; unlike the companion's parameter it is never null here.
     */
    private val serverCreationTimeRangeTo: Long

    constructor(accountId: AccountId, offset: Int, pageSize: Int, serverCreationTimeRangeTo: Long) :
            super(SEARCH_REQUEST_PATH, AbstractRestFSOperation.Method.POST, null, accountId, "") {
        // Example: offset 40 and pageSize 20 append "&length=20&offset=40" to the fixed
        // parameters; neither value is range-checked here.
        searchQueryParamsWithOffset = "$SEARCH_OPERATION_QUERY_PARAMS&length=$pageSize&offset=$offset"
        this.serverCreationTimeRangeTo = serverCreationTimeRangeTo
    }

    constructor(input: Parcel) : super(input) {
        val maybeParamsWithOffset = input.readString()
        // A null string here, such as from a Parcel not written by writeToParcel, fails with a
        // NullPointerException.
        searchQueryParamsWithOffset = maybeParamsWithOffset!!
        serverCreationTimeRangeTo = input.readLong()
    }

    /**
     * Write order must match the Parcel constructor: base fields, then the query string, then the
     * bound.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        super.writeToParcel(out, flags)
        out.writeString(searchQueryParamsWithOffset)
        out.writeLong(serverCreationTimeRangeTo)
    }

    /**
     * Appends the query string, which begins with "?", directly to the base path.
     */
    override fun getSubstitutedPath(): String = super.getSubstitutedPath() + searchQueryParamsWithOffset

    override fun getHeaders(context: Context): MutableMap<String, String> {
        val headers = super.getHeaders(context)
        // Set after the base headers are built, so it replaces any Accept value they carry.
        headers["Accept"] = ACCEPT_HEADER
        return headers
    }

    override fun getResponseType(factory: TypeFactory): JavaType = factory.constructType(ResponsePagedSearch::class.java)

    /**
     * No-op, like syncLocalDB below: results are returned as parsed, with no URL conversion and no
     * local database write.
     */
    override fun convertURLsToInternalIds(responseWithRelativePaths: ResponsePagedSearch?) = Unit

    @Throws(LocalDataSyncFailedException::class)
    override fun syncLocalDB(context: Context, responsePojo: ResponsePagedSearch?, headers: Map<String, String>) = Unit

    override fun builder(): AbstractBodyBuilder {
        return object : NonParcelableBodyBuilder() {

            /**
             * Uses the trash alias unchanged, whereas the daily aggregation operation prefixes it
             * with "../".
             */
            override fun build(): ContainerNode<*> =
                    timelineQuery(
                            trashPath = SmartDriveCommunicator.getAliases().trash,
                            serverCreationTimeRangeTo = serverCreationTimeRangeTo)

        }
    }

}
