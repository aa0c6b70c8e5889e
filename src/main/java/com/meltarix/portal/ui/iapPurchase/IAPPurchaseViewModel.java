package com.meltarix.portal.ui.iapPurchase;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.meltarix.portal.billing.BillingProduct;
import com.meltarix.portal.billing.BillingUserInventory;

/**
 * The ad-free purchase. The store's billing in this build sells nothing, so a purchase succeeds
 * only when the inventory already holds the product.
 */
public class IAPPurchaseViewModel extends ViewModel {
    private final BillingUserInventory billingUserInventory;
    private final MutableLiveData<Boolean> purchaseResult = new MutableLiveData<>();

    IAPPurchaseViewModel(BillingUserInventory billingUserInventory) {
        this.billingUserInventory = billingUserInventory;
    }

    public MutableLiveData<Boolean> getPurchaseResult() {
        return purchaseResult;
    }

    void purchase() {
        purchaseResult.setValue(billingUserInventory.hasProduct(BillingProduct.ADFREE));
    }

    String getPurchasedSku() {
        return billingUserInventory.getPurchasedSku();
    }
}
