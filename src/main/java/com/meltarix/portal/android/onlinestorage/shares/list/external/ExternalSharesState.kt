/*
 * Immutable snapshot of the shares screen; the view model copies it for each load phase and
 * compares it field by field, and every field starts null.
 */
package com.meltarix.portal.android.onlinestorage.shares.list.external

import com.meltarix.portal.android.onlinestorage.shares.list.LoadingState
import com.meltarix.portal.android.onlinestorage.utils.Unique

data class ExternalSharesState(
    val shares: List<ExternalShareListItem>? = null,
    val state: LoadingState? = null,
    val exception: Unique<Throwable>? = null
)
