package com.meltarix.portal.android.onlinestorage.search

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource

/**
 * One page of a paged search: the resources of the page and how many the whole search has.
 */
data class PagedResources(val totalItemCount: Int, val resources: List<Resource>)
