/*
 * Creates SettingsViewModel instances for ViewModelProvider. Shared dependencies are held by the
 * factory and passed to each model. An ObserverProvider built from the stored context and a
 * MailFeedbackBuilder are created fresh on every create call. Dispatchers.IO is supplied as the
 * background context used for feedback text.
 */
package com.meltarix.portal.ui.settings.viewModel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.billing.BillingUserInventory
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.manager.AdFreeIAPConfigBlock
import com.meltarix.portal.manager.PayMailManager
import com.meltarix.portal.ui.compose.MailFeedbackBuilder
import com.meltarix.portal.ui.maillist.viewmodel.ObserverProvider
import com.meltarix.portal.ui.settings.SettingsRepo
import kotlinx.coroutines.Dispatchers

class SettingsViewModelFactory(
        private val context: Context,
        private val adFreeIAPConfigBlock: AdFreeIAPConfigBlock,
        private val settingsRepo: SettingsRepo,
        private val preferences: Preferences,
        private val featureManager: FeatureManager,
        private val billingUserInventory: BillingUserInventory,
        private val payMailManager: PayMailManager
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom accepts SettingsViewModel itself or any supertype of it, such as
        // ViewModel, so such requests also receive a SettingsViewModel.
        if (modelClass.isAssignableFrom(SettingsViewModel::class.java)) {
            return SettingsViewModel(
                    ObserverProvider(context),
                    adFreeIAPConfigBlock,
                    settingsRepo,
                    preferences,
                    featureManager,
                    MailFeedbackBuilder(),
                    Dispatchers.IO,
                    billingUserInventory,
                    payMailManager
            ) as T
        }
        // Every other requested class is refused with IllegalArgumentException.
        throw IllegalArgumentException("Only FolderManagementViewModel can be created by this factory")
    }
}
