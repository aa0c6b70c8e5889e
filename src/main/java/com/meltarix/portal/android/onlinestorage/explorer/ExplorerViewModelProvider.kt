/*
 * A factory that ignores the requested class and always builds an ExplorerViewModel from the four
 * collaborators it holds.
 */
package com.meltarix.portal.android.onlinestorage.explorer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.meltarix.portal.android.onlinestorage.deviceinfo.DevicePerformanceIndicator
import com.meltarix.portal.android.onlinestorage.search.ContainerEvents

/**
 * Makes the folder screen's view model with the collaborators it was given.
 */
class ExplorerViewModelProvider(
    private val explorerRepository: ExplorerRepository,
    private val containerEvents: ContainerEvents,
    private val devicePerformanceIndicator: DevicePerformanceIndicator,
    private val folderContentStateMachine: FolderContentStateMachine
) : ViewModelProvider.Factory {

    /**
     * The cast is unchecked: asking this factory for any other ViewModel type fails with
     * ClassCastException where the result is used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        ExplorerViewModel(explorerRepository, devicePerformanceIndicator, containerEvents, folderContentStateMachine) as T
}
