/*
 * Opens the tapped share's screen, passing the connected share's owner name as its owner and the
 * creator's context.
 */
package com.meltarix.portal.android.onlinestorage.shares.list.external

import com.meltarix.portal.android.onlinestorage.shares.link.ExternalShareActivity

/**
 * Opens a tapped share of the shared-with-me list.
 */
class OnItemClickListener(private val creator: ExternalSharesFragment.ShareListItemViewHolderCreator) {

    fun onItemClicked(item: ExternalShareListItem.Resource) {
        ExternalShareActivity.start(creator.context, item.resource.ownerName, item.resource.shareHash)
    }
}
