/*
 * Pairs each sort order with the string the sort dialog shows for it. The order of the entries is
 * the order of the dialog's rows, and their ordinals are used as row indexes.
 */
package com.meltarix.portal.android.onlinestorage.fragment.sortorder

import androidx.annotation.StringRes
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.SortOrder

/**
 * The sort orders as the sort dialog names them.
 */
enum class SortItemModel(val sortOrder: SortOrder, @StringRes val title: Int) {
    NAME_ASC(SortOrder.NAME_ASC, R.string.cloud_sort_name_asc),
    NAME_DESC(SortOrder.NAME_DESC, R.string.cloud_sort_name_desc),
    DATE_ASC(SortOrder.DATE_ASC, R.string.cloud_sort_date_asc),
    DATE_DESC(SortOrder.DATE_DESC, R.string.cloud_sort_date_desc),
    SIZE_ASC(SortOrder.SIZE_ASC, R.string.cloud_sort_size_asc),
    SIZE_DESC(SortOrder.SIZE_DESC, R.string.cloud_sort_size_desc);

    companion object {
        @JvmStatic
        fun fromSortOrder(sortOrder: SortOrder): SortItemModel = values().first { it.sortOrder == sortOrder }
    }
}
