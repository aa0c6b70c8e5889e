/*
 * Runs file searches and photo-timeline queries through the REST file-system client of the
 * currently selected account. It converts the replies into Resource lists, paged results or
 * per-day counts. The account is looked up again on every call. With no account selected, the
 * search and timeline methods return empty results, but searchLatestByCreationDateResource throws.
 * A null client reply on the timeline and latest-resource paths becomes InterruptedIOException or
 * a placeholder, as each method shows.
 */
package com.meltarix.portal.android.onlinestorage.search

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.converter.ToResourceConverter
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ResourceType
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.SmartDriveException

import java.io.InterruptedIOException
import java.text.ParseException
import java.util.Date
import java.util.TreeMap

class SearchRepository(
    private val onlineStorageAccountManager: OnlineStorageAccountManager,
    private val dailyAggregationResponseConverter: DailyAggregationResponseConverter
) {

    @Throws(SmartDriveException::class)
    fun searchInNetwork(searchPhrase: String, folderResourceId: String): List<Resource> =
        onlineStorageAccountManager.getSelectedAccount()?.let {
            val restFsClient = it.getRestFsClient()
            val response = restFsClient.performFileSearch(searchPhrase, folderResourceId)
            ToResourceConverter.convert(response)
        } ?: emptyList()

    @Throws(SmartDriveException::class, InterruptedIOException::class)
    fun getPhotoTimeline(offset: Int, pageSize: Int, serverCreationTimeRangeTo: Long): PagedResources {
        onlineStorageAccountManager.getSelectedAccount()?.let {
            val restFsClient = it.getRestFsClient()
            // A null reply is treated as an interruption and thrown as InterruptedIOException, not
            // returned as an empty page.
            val response = restFsClient.performGetPhotoTimeline(
                offset,
                pageSize,
                serverCreationTimeRangeTo
            ) ?: throw InterruptedIOException()
            return PagedResources(
                response.hitCount,
                ToResourceConverter.convert(response.results)
            )
        } ?: return PagedResources(0, emptyList())
    }

    @Throws(SmartDriveException::class, InterruptedIOException::class, ParseException::class)
    fun getPhotoTimelineDailyAggregation(serverCreationTimeRangeTo: Long): Map<Date, Int> {
        onlineStorageAccountManager.getSelectedAccount()?.let {
            val restFsClient = it.getRestFsClient()
            val response = restFsClient.performGetDailyAggregationPhotoTimeline(serverCreationTimeRangeTo)
                ?: throw InterruptedIOException()

            // A ParseException from a malformed date key propagates from here to the caller.
            return dailyAggregationResponseConverter.convertResponseToDailyAggregation(response)
        }
        // This empty TreeMap uses natural order, unlike the converter's reverse-ordered map; it
        // holds no entries, so callers see no difference.
        return TreeMap()
    }

    @Throws(SmartDriveException::class, InterruptedIOException::class)
    fun searchLatestByCreationDateResource(): Resource {
        onlineStorageAccountManager.getSelectedAccount()?.let {
            val restFsClient = it.getRestFsClient()
            val response = restFsClient.performSearchLatestByCreationDateResource()
            // Index 0 is read only when the reply is non-null, hitCount is positive and results is
            // non-empty; otherwise a placeholder comes back instead of null.
            return if (response != null && response.hitCount > 0 && response.results.isNotEmpty()) {
                // Only the first converted resource is returned, in whatever order the server
                // listed the results.
                ToResourceConverter.convert(response.results)[0]
            } else {
                // Placeholder resource when nothing was found
                Resource(
                    String(), "", "", null, ResourceType.FILE, null, null, 0L, false, null, null, 0L, null,
                    String(), false, 0L, false, null, 0L, 0L
                )
            }
        } ?: throw InterruptedIOException()
    }
}
