/*
 * Builds NavigationDrawerViewModel with the injected SmartInboxPermissionStore and the IO
 * dispatcher. A ViewModelProvider given this factory calls create only when it holds no model yet.
 */
package com.meltarix.portal.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.meltarix.portal.ui.smartinbox.SmartInboxPermissionStore
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers

class NavigationDrawerViewModelFactory @Inject constructor(
    private val smartInboxPermissionStore: SmartInboxPermissionStore
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // A request for NavigationDrawerViewModel or a supertype passes; any other class throws
        // IllegalArgumentException.
        require(modelClass.isAssignableFrom(NavigationDrawerViewModel::class.java)) { "Unknown view model $modelClass" }
        // The wizard check reads the account store, so it runs off the main thread.
        return NavigationDrawerViewModel(smartInboxPermissionStore, Dispatchers.IO) as T
    }
}
