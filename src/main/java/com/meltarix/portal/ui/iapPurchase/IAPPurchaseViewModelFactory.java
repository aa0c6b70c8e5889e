/*
 * Creates IAPPurchaseViewModel for ViewModelProvider and passes it the shared
 * BillingUserInventory. No other view model class is accepted.
 */
package com.meltarix.portal.ui.iapPurchase;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.meltarix.portal.billing.BillingUserInventory;

public class IAPPurchaseViewModelFactory implements ViewModelProvider.Factory {
    private final BillingUserInventory billingUserInventory;

    public IAPPurchaseViewModelFactory(BillingUserInventory billingUserInventory) {
        this.billingUserInventory = billingUserInventory;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom also accepts a supertype of IAPPurchaseViewModel, such as ViewModel
        // itself. Such a request still gets an IAPPurchaseViewModel.
        if (modelClass.isAssignableFrom(IAPPurchaseViewModel.class)) {
            return (T) new IAPPurchaseViewModel(billingUserInventory);
        }
        // Any unrelated class, for example another screen's view model, ends up here.
        throw new IllegalArgumentException("Only IAPPurchaseViewModel can be created by this factory");
    }
}
