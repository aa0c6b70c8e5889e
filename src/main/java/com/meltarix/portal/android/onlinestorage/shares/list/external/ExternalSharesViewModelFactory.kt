/*
 * Builds ExternalSharesViewModel for ViewModelProvider, wiring a fresh ConnectedSharesRepository
 * from the injected account manager, expiry decider, alteration bus and user info store; a request
 * for any unrelated class throws.
 */
package com.meltarix.portal.android.onlinestorage.shares.list.external

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.UserInfoStore
import com.meltarix.portal.android.onlinestorage.search.EventBusToRxJavaConverter
import com.meltarix.portal.android.onlinestorage.shares.ConnectedSharesRepository
import com.meltarix.portal.android.onlinestorage.shares.ShareExpirityDecider
import com.meltarix.portal.android.onlinestorage.shares.link.ExternalShareAlteredEventBus

class ExternalSharesViewModelFactory(
    private val shareExpirityDecider: ShareExpirityDecider,
    private val onlineStorageAccountManager: OnlineStorageAccountManager,
    private val externalShareAlteredEventBus: ExternalShareAlteredEventBus,
    private val eventBusToRxJavaConverter: EventBusToRxJavaConverter,
    private val userInfoStore: UserInfoStore
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Passes for ExternalSharesViewModel itself or any supertype such as ViewModel, which is
        // what makes the unchecked cast below hold.
        if (!modelClass.isAssignableFrom(ExternalSharesViewModel::class.java)) {
            throw RuntimeException("${modelClass.canonicalName} is not assignable from SharedWithMeViewModel")
        }
        // The same ExternalShareAlteredEventBus instance goes to both the repository and the view
        // model, and each create call makes a new repository.
        @Suppress("UNCHECKED_CAST")
        return ExternalSharesViewModel(
            ConnectedSharesRepository(
                onlineStorageAccountManager,
                shareExpirityDecider,
                externalShareAlteredEventBus,
                userInfoStore
            ),
            externalShareAlteredEventBus,
            eventBusToRxJavaConverter
        ) as T
    }
}
