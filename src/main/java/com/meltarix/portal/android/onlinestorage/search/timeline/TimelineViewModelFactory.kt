/*
 * Supplies TimelineViewModel to ViewModelProvider, built from dependencies handed to the factory
 * at construction. create ignores modelClass and always returns a new TimelineViewModel, cast
 * unchecked to T.
 */
package com.meltarix.portal.android.onlinestorage.search.timeline

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.meltarix.android.pcl.persistance.PCLProvider
import com.meltarix.portal.android.onlinestorage.resource.ResourceRepository
import com.meltarix.portal.android.onlinestorage.search.ContainerEvents
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.TimelinePersistedDataSource
import com.meltarix.portal.android.onlinestorage.transfer.TransferHelper

class TimelineViewModelFactory(
    private val resourceRepository: ResourceRepository,
    private val pclProvider: PCLProvider,
    private val containerEvents: ContainerEvents,
    private val transferHelper: TransferHelper,
    private val timelineDataSource: TimelinePersistedDataSource
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Every view model this factory creates shares the same data source, repository and helper
        // instances.
        return TimelineViewModel(resourceRepository, pclProvider, containerEvents, transferHelper, timelineDataSource) as T
    }
}
