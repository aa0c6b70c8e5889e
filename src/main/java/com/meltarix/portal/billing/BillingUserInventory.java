package com.meltarix.portal.billing;

import android.content.Context;

import com.meltarix.portal.injection.ComponentProvider;

import javax.inject.Inject;

/**
 * The user's in-app purchases, as the store last confirmed them. The store is a stand-in that
 * confirms none, so the user never owns the ad-free upgrade.
 */
public class BillingUserInventory {
    private static final String STORAGE_NAME = "billing_inventory";
    private static final String AD_FREE = "adfree";

    @Inject
    public BillingUserInventory() {
    }

    public boolean hasAdFreePurchase() {
        return ComponentProvider.getApplicationComponent().getMailApplication()
                .getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE).getBoolean(AD_FREE, false);
    }
}
