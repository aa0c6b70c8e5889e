/*
 * Builds ExternalShareViewModel from the seven dependencies passed to the constructor. A
 * ViewModelProvider can then create that view model with these collaborators and keep it across
 * configuration changes.
 */
package com.meltarix.portal.android.onlinestorage.shares.link

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.meltarix.portal.android.onlinestorage.fragment.ResourceNameDialogEventBus
import com.meltarix.portal.android.onlinestorage.shares.ConnectedSharesRepository
import com.meltarix.portal.android.onlinestorage.shares.link.network.ExternalShareCommunicator
import com.meltarix.portal.android.onlinestorage.transfer.TransferHelper

class ExternalShareViewModelFactory(
    private val externalShareCommunicator: ExternalShareCommunicator,
    private val transferHelper: TransferHelper,
    private val externalShareInfoEditor: ExternalShareContextProvider,
    private val sorter: ResourceListSorter,
    private val externalShareAlteredEventBus: ExternalShareAlteredEventBus,
    private val resourceNameDialogEventBus: ResourceNameDialogEventBus,
    private val connectedSharesRepository: ConnectedSharesRepository
) : ViewModelProvider.Factory {

    /**
     * modelClass is ignored, and every call returns a new ExternalShareViewModel cast to T. The
     * cast holds only when T is ExternalShareViewModel or one of its supertypes.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return ExternalShareViewModel(
            externalShareCommunicator,
            transferHelper,
            externalShareInfoEditor,
            sorter,
            externalShareAlteredEventBus,
            resourceNameDialogEventBus,
            connectedSharesRepository
        ) as T
    }
}
