/*
 * Sorts a copy of a listing in two steps: containers before files, then the chosen key.
 */
package com.meltarix.portal.android.onlinestorage.shares.link

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.SortOrder
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource

/**
 * Orders a share's listing as the sort order says; folders come first in every order.
 */
class ResourceListSorter {

    fun getSortedList(resources: List<Resource>, sortOrder: SortOrder): List<Resource> {
        val byKey: Comparator<Resource> = when (sortOrder) {
            // Lowercasing makes name order case-insensitive, so "apple" comes before "Banana".
            SortOrder.NAME_ASC, SortOrder.NAME_DESC -> compareBy { it.name.lowercase() }
            SortOrder.DATE_ASC, SortOrder.DATE_DESC -> compareBy { it.modificationMillis }
            SortOrder.SIZE_ASC, SortOrder.SIZE_DESC -> compareBy { it.size }
        }
        // Direction comes from whether the order's value ends with "-d", not from which enum
        // constant it is.
        val ordered = if (sortOrder.value.endsWith("-d")) byKey.reversed() else byKey
        // compareBy puts false before true, so containers sort first; reversal applies only to the
        // key. sortedWith is stable, so ties keep their input order.
        return resources.sortedWith(compareBy<Resource> { !it.isContainer }.then(ordered))
    }
}
