/*
 * Brings the locally stored timeline in line with network data in two stages.
 * updateWithNewDailyAggregations matches each day's item count by swapping in placeholders, then
 * caches the store's id/date list in memory. updatePage uses that cached list to map page offsets
 * to ids, so it requires the daily update to have run first. It then diffs one stored page against
 * fetched resources and writes changes, insertions or removals. Both methods throw
 * TimelineHasChangedException when they detect differences, unless ignoreListsSizeInconsistency is
 * set.
 */
package com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.persistency

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.TimelineHasChangedException
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.persistency.room.toTimelineResource

import java.util.Collections
import java.util.Date
import java.util.GregorianCalendar
import java.util.TreeMap

import timber.log.Timber

/**
 * Class containing logic to update [TimelineStore].
 *
 * All operations must be performed from non-UI thread.
 */
internal class TimelineStoreUpdater(
        private val timelineStore: TimelineStore
) {
    /**
     * Null until updateWithNewDailyAggregations succeeds. updatePage reads ids from it by absolute
     * position but does not refresh it after editing the store.
     */
    @Volatile
    private var timelineIdsAndDates: List<TimelineStoreIdAndDate>? = null

    @Throws(TimelineHasChangedException::class)
    fun updateWithNewDailyAggregations(
            dailyAggregationFromNetwork: Map<Date, Int>,
            ignoreListsSizeInconsistency: Boolean
    ) {
        // Groups every stored item by day, so each network day count can be compared with the
        // number of stored ids for that day.
        val itemsPerDateFromStore = convertItemsSortedByDateIntoMapOfItemsPerDate(
                timelineStore.getAllItemsSortedByDate())

        var dailyReplacementOccured = false
        for ((date, numberOfItems) in dailyAggregationFromNetwork) {
            // A day is left alone only when the store holds exactly the network count. If the
            // network reports 5 for a day and the store has 3, that day is rebuilt.
            if (itemsPerDateFromStore.containsKey(date) && numberOfItems == itemsPerDateFromStore[date]!!.size) {
                continue
            }
            // A day absent from the store gets an empty set, so all of its items are inserted as
            // placeholders.
            replaceItemsForThisDateWithPlaceholders(
                    itemsIdsForTheDateFromStore = itemsPerDateFromStore[date] ?: emptySet(),
                    dateOfPlaceholders = date,
                    numberOfItems = numberOfItems)
            dailyReplacementOccured = true
        }
        // Days present in the store but missing in the network aggregation
        val itemsFromStoreToRemove = itemsPerDateFromStore
                .filter { !dailyAggregationFromNetwork.containsKey(it.key) }
                .flatMap { it.value }
                .toList()
        // Deletes every item belonging to days the network no longer reports.
        timelineStore.removeItems(itemsFromStoreToRemove)

        val dailyInsertionReplacementAndRemovalOccured =
                itemsFromStoreToRemove.isNotEmpty() || dailyReplacementOccured
        // The lambda throws TimelineHasChangedException itself instead of returning a message. By
        // that point the store has already been modified, and the in-memory list has not been
        // refreshed.
        check(dailyInsertionReplacementAndRemovalOccured.not() || ignoreListsSizeInconsistency) {
            throw TimelineHasChangedException("Daily aggregations detected changes")
        }

        // Update items in memory
        timelineIdsAndDates = Collections.synchronizedList(timelineStore.getAllItemsSortedByDate())
    }

    /**
     * @param dateOfPlaceholders - all items will get this date (and therefore appear at the top of this day)
     * @param numberOfItems - number of items to replace with dummy items
     */
    private fun replaceItemsForThisDateWithPlaceholders(
            itemsIdsForTheDateFromStore: Set<Long>,
            dateOfPlaceholders: Date,
            numberOfItems: Int
    ) {
        // Descending order means the highest ids are overwritten first and the lowest ids are the
        // ones removed.
        val listOfIds = itemsIdsForTheDateFromStore.toMutableList().apply {
            sortDescending()
        }
        // With stored ids {4, 9, 7} and numberOfItems 2, the sorted list is [9, 7, 4]: 9 and 7
        // become placeholders, 4 is removed, and nothing is inserted. With numberOfItems 5, all
        // three are replaced and 2 are inserted.
        val toReplace = listOfIds.subList(fromIndex = 0, toIndex = numberOfItems.coerceAtMost(listOfIds.size))
        // Every placeholder gets the same timestamp, the day's date in milliseconds.
        timelineStore.replaceItems(toReplace.associateWith {
            TimelineStoreItem.Placeholder(date = dateOfPlaceholders.time)
        })

        listOfIds.subList(fromIndex = numberOfItems.coerceAtMost(listOfIds.size), toIndex = listOfIds.size)
                .also { toRemove -> timelineStore.removeItems(toRemove) }

        // Inserts only the shortfall when the day has more items than the store held.
        timelineStore.insertItems(List(numberOfItems - toReplace.size) {
            TimelineStoreItem.Placeholder(date = dateOfPlaceholders.time)
        })
    }

    private fun convertItemsSortedByDateIntoMapOfItemsPerDate(
            allItemsSortedByDate: List<TimelineStoreIdAndDate>
    ): TreeMap<Date, MutableSet<Long>> {
        // Sorted map, starting from the newest date to the oldest
        val dailyAggregationFromStore = TreeMap<Date, MutableSet<Long>>(Collections.reverseOrder())
        // One calendar instance is reused for every item, and each map key is the value returned
        // for that item's date.
        val cal = GregorianCalendar.getInstance()

        allItemsSortedByDate.forEach { storeItemIdAndDate ->
            val date = setToDayPrecisionDateAndReturnValue(
                    calendar = cal,
                    date = storeItemIdAndDate.date)
            // Ids are kept in sets, so a repeated id counts only once toward a day's size.
            if (dailyAggregationFromStore.containsKey(date)) {
                dailyAggregationFromStore[date]!!.add(storeItemIdAndDate.id)
            } else {
                dailyAggregationFromStore[date] = mutableSetOf(storeItemIdAndDate.id)
            }
        }
        return dailyAggregationFromStore
    }

    @Throws(TimelineHasChangedException::class)
    fun updatePage(
            startPosition: Int,
            pageSize: Int,
            newResources: List<Resource>,
            totalListSize: Int,
            ignoreListsSizeInconsistency: Boolean
    ): Boolean {
        Timber.d("updatePage(startPosition = $startPosition, pageSize = $pageSize, totalListSize = $totalListSize)")

        var changed = false

        // Fails when updateWithNewDailyAggregations has not yet filled the cache.
        val timelineIdsAndDates = this.timelineIdsAndDates ?: throw IllegalStateException(
                "Trying to update page, but timelineIdsAndDates is not initialized")

        // Both lists being empty means nothing to do, regardless of ignoreListsSizeInconsistency.
        if (timelineIdsAndDates.size == totalListSize && totalListSize == 0) {
            Timber.d("updatePage() with empty list whilst list was empty")
            return false
        }
        // Diff positions are mapped through the cached list, so a size mismatch is rejected unless
        // it is explicitly ignored.
        if (timelineIdsAndDates.size != totalListSize && !ignoreListsSizeInconsistency) {
            throw TimelineHasChangedException(
                    "List size has changed. Stored size: ${timelineIdsAndDates.size}, request size: $totalListSize")
        }

        val itemsAtPositionSortedByDate = timelineStore.getItemsAtPositionSortedByDate(
                position = startPosition,
                count = pageSize)
        // Move detection is off. Because ResourceDiff treats every position pair as the same item,
        // the diff lines positions up one-to-one. Content mismatches arrive as changes, and a
        // length difference shows up as insertions or removals at the end of the page.
        val result = DiffUtil.calculateDiff(ResourceDiff(itemsAtPositionSortedByDate, newResources), false)

        result.dispatchUpdatesTo(object : ListUpdateCallback {
            override fun onMoved(fromPosition: Int, toPosition: Int) {
                // Cannot be reached while move detection is off.
                error("Detecting moves is disabled for this DiffUtils. This shouldn't happen.")
            }

            override fun onChanged(position: Int, count: Int, payload: Any?) {
                // Positions are relative to the page. With startPosition 40 and position 3, the
                // ids come from cached entries 43 onward and are overwritten with the new resource
                // contents.
                val replacements: Map<Long, TimelineStoreItem> =
                        newResources.subList(position, (position + count).coerceAtMost(newResources.size))
                                .mapIndexed { index, resource ->
                                    val id = timelineIdsAndDates[startPosition + position + index].id
                                    val timelineStoreItem = TimelineStoreItem.Resource(
                                            timelineResource = resource.toTimelineResource())
                                    id to timelineStoreItem
                                }.toMap()
                timelineStore.replaceItems(replacements)
                changed = true
            }

            // Reached only when a size mismatch is tolerated.
            override fun onInserted(position: Int, count: Int) {
                if (!ignoreListsSizeInconsistency) {
                    throw TimelineHasChangedException(
                            "Since we always request images added after current time it's impossible to have new elements")
                }

                // Extra resources are stored as new items with id 0 rather than at a specific
                // position.
                newResources.subList(position, (position + count).coerceAtMost(newResources.size))
                        .map { resource ->
                            TimelineStoreItem.Resource(timelineResource = resource.toTimelineResource())
                        }.also { items ->
                            timelineStore.insertItems(items)
                        }
                changed = true
            }

            override fun onRemoved(position: Int, count: Int) {
                if (!ignoreListsSizeInconsistency) {
                    throw TimelineHasChangedException(
                            "Since we check at the beginning of this method if timeline's size hasn't changed it is not possible " +
                                    "that item was removed, pos: $position, count: $count")
                }

                // The fetched page is used only for its bounds. The ids to delete come from the
                // cached list at the same absolute offsets as in onChanged.
                itemsAtPositionSortedByDate.subList(position, (position + count).coerceAtMost(itemsAtPositionSortedByDate.size))
                        .mapIndexed { index, _ ->
                            timelineIdsAndDates[startPosition + position + index].id
                        }.also { ids ->
                            timelineStore.removeItems(ids)
                        }
                changed = true
            }

        })
        // True if any callback wrote to the store.
        return changed
    }

    /**
     * Class used as an implementation of [DiffUtil.Callback] to compare [Resource]s from the network with
     * [TimelineStoreItem]s saved in storage.
     */
    class ResourceDiff(
            private val oldList: List<TimelineStoreItem>,
            private val newList: List<Resource>
    ) : DiffUtil.Callback() {

        override fun getOldListSize(): Int {
            return oldList.size
        }

        override fun getNewListSize(): Int {
            return newList.size
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Items at the same position are always treated as the same item; only contents are compared
            return true
        }

        /**
         * A stored placeholder never matches, so it is always overwritten with the fetched
         * resource. Stored resources are compared against the network resource after converting it
         * with toTimelineResource.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val resource: Resource = newList[newItemPosition]
            val item: TimelineStoreItem = oldList[oldItemPosition]

            return when (item) {
                is TimelineStoreItem.Placeholder -> {
                    false
                }
                is TimelineStoreItem.Resource -> {
                    item.timelineResource == resource.toTimelineResource()
                }
            }
        }
    }
}
