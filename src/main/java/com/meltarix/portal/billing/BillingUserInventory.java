package com.meltarix.portal.billing;

import javax.inject.Inject;

public class BillingUserInventory {

    @Inject
    public BillingUserInventory() {
    }
}
