package com.meltarix.portal.android.onlinestorage.shares.list.external

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ConnectedShare
import com.meltarix.portal.android.onlinestorage.shares.list.SharesType

/**
 * A row of the shared-with-me list: a section header or a share connected to the account.
 */
sealed class ExternalShareListItem {

    data class Section(val type: SharesType) : ExternalShareListItem()

    data class Resource(val resource: ConnectedShare) : ExternalShareListItem()
}
