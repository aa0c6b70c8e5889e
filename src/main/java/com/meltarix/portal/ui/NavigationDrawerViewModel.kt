/*
 * Works out, off the main thread, which Smart Inbox entries the navigation drawer should show, and
 * publishes the result as a one-shot event. Each update call launches a separate coroutine in
 * viewModelScope, so the work stops when the ViewModel is cleared.
 */
package com.meltarix.portal.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.meltarix.portal.account.Account
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.manager.SmartInboxNavDrawerEntriesVisibility
import com.meltarix.portal.manager.SmartInboxNavDrawerVisibilityHelper
import com.meltarix.portal.ui.smartinbox.SmartInboxPermissionStore
import com.meltarix.portal.util.viewmodel.Event

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.launch

class NavigationDrawerViewModel(
    private val smartInboxPermissionStore: SmartInboxPermissionStore,
    private val backgroundDispatcher: CoroutineContext
) : ViewModel() {

    val smartInboxVisibilityUpdate = MutableLiveData<Event<SmartInboxNavDrawerEntriesVisibility>>()

    fun updateSmartInboxNavDrawerEntriesVisibility(
        featureManager: FeatureManager,
        account: Account?
    ) {
        viewModelScope.launch(backgroundDispatcher) {
            // A null account gives false without asking the store.
            val shouldShowSmartInboxWizard =
                account?.let { smartInboxPermissionStore.shouldShowSmartInboxOnBoardingWizard(it.uuid) } ?: false

            val smartInboxNavDrawerVisibilityHelper =
                SmartInboxNavDrawerVisibilityHelper(featureManager, account, shouldShowSmartInboxWizard)
            // postValue is used because this runs on the background dispatcher; if several updates
            // post before the main thread runs, observers receive only the last value.
            smartInboxVisibilityUpdate.postValue(Event(smartInboxNavDrawerVisibilityHelper.getVisibility()))
        }
    }
}
