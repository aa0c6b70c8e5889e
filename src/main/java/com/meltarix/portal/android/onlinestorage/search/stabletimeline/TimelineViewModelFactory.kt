/*
 * Builds TimelineViewModel instances for ViewModelProvider and passes the five dependencies it
 * holds through unchanged.
 */
package com.meltarix.portal.android.onlinestorage.search.stabletimeline

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.meltarix.android.pcl.persistance.PCLProvider
import com.meltarix.portal.android.onlinestorage.resource.ResourceRepository
import com.meltarix.portal.android.onlinestorage.search.ContainerEvents
import com.meltarix.portal.android.onlinestorage.search.stabletimeline.pagedlist.TimelineDataSource
import com.meltarix.portal.android.onlinestorage.transfer.TransferHelper

class TimelineViewModelFactory(private val resourceRepository: ResourceRepository,
    private val pclProvider: PCLProvider,
                               private val containerEvents: ContainerEvents,
                               private val transferHelper: TransferHelper,
                               private val timelineDataSource: TimelineDataSource) : ViewModelProvider.Factory {

    /**
     * modelClass is not consulted. Each call constructs a new TimelineViewModel and casts it to T,
     * which is why the unchecked-cast warning is suppressed.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {

        return TimelineViewModel(resourceRepository, pclProvider, containerEvents, transferHelper, timelineDataSource) as T
    }
}
