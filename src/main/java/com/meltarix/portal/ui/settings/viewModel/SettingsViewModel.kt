/*
 * Backs the settings screen by exposing LiveData for the ad-free subscription entry, the account
 * list and one-shot navigation requests, and by turning clicks into those requests. The account
 * list is loaded when the view model is built. It is reloaded whenever the accounts observer
 * reports a change. The observer is registered in init and unregistered in onCleared, so callbacks
 * only arrive while the view model is alive. The subscription flags are computed from billing,
 * config and pay-mail state at construction.
 */
package com.meltarix.portal.ui.settings.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.billing.BillingProduct
import com.meltarix.portal.billing.BillingUserInventory
import com.meltarix.portal.cocosconfig.network.IapLandingPageVariant
import com.meltarix.portal.featuretoggle.FeatureEnum
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.manager.AdFreeIAPConfigBlock
import com.meltarix.portal.manager.PayMailManager
import com.meltarix.portal.ui.compose.MailFeedbackBuilder
import com.meltarix.portal.ui.maillist.viewmodel.ObserverProvider
import com.meltarix.portal.ui.settings.SettingsAccountAdapter
import com.meltarix.portal.ui.settings.SettingsRepo
import com.meltarix.portal.ui.settings.observer.AccountsChangedListener
import com.meltarix.portal.ui.settings.observer.AccountsObserver
import com.meltarix.portal.util.viewmodel.Event
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class SettingsViewModel internal constructor(
        observerProvider: ObserverProvider,
        private val adFreeIAPConfigBlock: AdFreeIAPConfigBlock,
        private val settingsRepo: SettingsRepo,
        private val preferences: Preferences,
        private val featureManager: FeatureManager,
        private val mailFeedbackBuilder: MailFeedbackBuilder,
        private val backgroundCoroutineDispatcher: CoroutineContext,
        private val billingUserInventory: BillingUserInventory,
        private val payMailManager: PayMailManager
) : ViewModel(), AccountsChangedListener {

    /**
     * Shown when an ad-free purchase can be offered or ADFREE is already owned, but hidden for
     * pay-mail customers regardless; e.g. purchase not possible, ADFREE owned and not pay-mail
     * gives true, while any pay-mail customer gets false.
     */
    val adFreeSubscriptionVisibility: MutableLiveData<Boolean> =
            MutableLiveData<Boolean>().apply {
                value = (adFreeIAPConfigBlock.adFreePurchasePossible()
                        || billingUserInventory.hasProduct(BillingProduct.ADFREE)) && !payMailManager.isPayMailCustomer()
            }
    /**
     * This class assigns it only here, at construction, from the current billing inventory.
     */
    val hasActiveSubscription: MutableLiveData<Boolean> =
            MutableLiveData<Boolean>().apply {
                value = billingUserInventory.hasProduct(BillingProduct.ADFREE)
            }
    val openIAPPurchase =
            MutableLiveData<Event<Unit>>()

    val openGooglePlayCancelSubscription = MutableLiveData<Event<String>>()

    val openFeedback = MutableLiveData<Event<String>>()

    val openMailCompose = MutableLiveData<Event<String>>()

    val accounts = MutableLiveData<List<SettingsAccountAdapter.Item>>()

    /**
     * Declared before the init block, so it is already assigned when init registers it; the view
     * model passes itself, so changes arrive through onAccountsChanged.
     */
    private val accountsObserver: AccountsObserver = observerProvider.provideAccountsObserver(this)

    init {
        accountsObserver.register()
        loadAccounts()
    }

    override fun onAccountsChanged() {
        loadAccounts()
    }

    /**
     * Runs on viewModelScope, whose default dispatcher is the main thread, so assigning value
     * directly is allowed; the coroutine is cancelled when the view model is cleared.
     */
    private fun loadAccounts() = viewModelScope.launch {
        // Each repository account becomes an adapter item of id, uid and name, keeping the
        // repository's order.
        accounts.value = settingsRepo.getAccounts().map {
            SettingsAccountAdapter.Item(it.id, it.uid, it.name)
        }
    }

    /**
     * Owners are sent to the Play cancel page with the purchased SKU, non-owners to the purchase
     * flow, and a null flag does nothing.
     */
    fun onAdFreeSubscriptionClicked() {
        if (hasActiveSubscription.value != null) {
            if (hasActiveSubscription.value!!)
                openGooglePlayCancelSubscription.value = Event(billingUserInventory.purchasedSku)
            else
                openIAPPurchase.value = Event(Unit)
        }
    }

    fun onFeedbackClicked() {
        // With no default account the click is ignored on both paths, though only the legacy path
        // uses its uuid.
        preferences.defaultAccount?.let {
            if (featureManager.isFeatureEnabled(FeatureEnum.NEW_COMPOSE)) {
                // The feedback text is built on the background context, so the result is handed
                // over with postValue instead of assigning value.
                viewModelScope.launch(backgroundCoroutineDispatcher) {
                    openMailCompose.postValue(Event(mailFeedbackBuilder.getFeedbackText()))
                }
            } else {
                openFeedback.value = Event(it.uuid)
            }
        }
    }

    fun getIapLandingPageVariant(): IapLandingPageVariant = adFreeIAPConfigBlock.landingPageVariant

    /**
     * Undoes the registration made in init so the observer no longer calls back into a cleared
     * view model.
     */
    override fun onCleared() {
        accountsObserver.unregister()
    }
}
