package com.meltarix.portal.ads

import com.meltarix.portal.billing.BillingProduct
import com.meltarix.portal.billing.BillingUserInventory

object AdController {

    /**
     * Whether the user bought the ad-free upgrade, and so gets no ads and no upsells.
     */
    @JvmStatic
    fun isAdfree(): Boolean = BillingUserInventory().hasProduct(BillingProduct.ADFREE)
}
