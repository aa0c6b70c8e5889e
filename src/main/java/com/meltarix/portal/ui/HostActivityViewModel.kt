/*
 * Checks on a background context whether an account should see the Smart Inbox onboarding wizard
 * and, if it should, posts a one-shot event carrying that account's uuid.
 */
package com.meltarix.portal.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.meltarix.portal.ui.smartinbox.SmartInboxPermissionStore
import com.meltarix.portal.util.viewmodel.Event

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class HostActivityViewModel(
    private val smartInboxPermissionStore: SmartInboxPermissionStore,
    private val backgroundDispatcher: CoroutineContext
) : ViewModel() {

    val shouldShowSmartInboxWizard: MutableLiveData<Event<String>> = MutableLiveData()

    /**
     * Returns the launched Job so callers can wait for it or cancel it, and nothing is posted when
     * the store says no.
     */
    fun triggerSmartInboxWizard(accountUuid: String): Job = viewModelScope.launch(backgroundDispatcher) {
        if (smartInboxPermissionStore.shouldShowSmartInboxOnBoardingWizard(accountUuid)) {
            shouldShowSmartInboxWizard.postValue(Event(accountUuid))
        }
    }
}
