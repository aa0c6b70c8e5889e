package com.meltarix.portal.android.onlinestorage.shares.list.internal

import com.meltarix.portal.android.onlinestorage.shares.list.SharesType

/**
 * A row of the shared-by-me list: a section header or a shared resource of the account.
 */
sealed class InternalShareListItem {

    data class Section(val type: SharesType) : InternalShareListItem()

    data class Resource(
        val resource: com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
    ) : InternalShareListItem()
}
