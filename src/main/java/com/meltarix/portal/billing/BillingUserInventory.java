package com.meltarix.portal.billing;

import android.content.Context;

import com.meltarix.portal.injection.ComponentProvider;

import java.util.Collections;

import javax.inject.Inject;

/**
 * The products the user owns, as the store last confirmed them. Purchases go through the
 * store's billing (a stand-in that never sells), so the inventory holds what was confirmed there.
 */
public class BillingUserInventory {
    private static final String STORAGE_NAME = "billing_inventory";
    private static final String OWNED_PRODUCTS = "ownedProducts";
    private static final String PURCHASED_SKU = "purchasedSku";

    @Inject
    public BillingUserInventory() {
    }

    /**
     * The store's id of the subscription owned, null without one.
     */
    public String getPurchasedSku() {
        Context context = ComponentProvider.getApplicationComponent().getMailApplication();
        return context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE).getString(PURCHASED_SKU, null);
    }

    public boolean hasProduct(BillingProduct product) {
        Context context = ComponentProvider.getApplicationComponent().getMailApplication();
        return context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE)
                .getStringSet(OWNED_PRODUCTS, Collections.emptySet()).contains(product.name());
    }
}
