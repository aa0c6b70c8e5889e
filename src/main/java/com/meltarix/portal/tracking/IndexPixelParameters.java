package com.meltarix.portal.tracking;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.android.mail.tracking.data.TrackingAccountInfo;

import javax.inject.Inject;

/**
 * The parameters of the index pixel: how many accounts the app has, and the tracked account's
 * brand, push use and TGP opt-out.
 */
public class IndexPixelParameters {

    @Inject
    public IndexPixelParameters() {
    }

    public String getIndexPixelParameters(Account[] accounts, TrackingAccountInfo accountInfo) {
        String brand = accountInfo.getBrand().getName();
        if (accountInfo.getBrand().getVariant() != null) {
            brand += "." + accountInfo.getBrand().getVariant();
        }
        return "accounts=" + accounts.length
                + "&brand=" + brand
                + "&push=" + (accountInfo.isUsingPush() ? 1 : 0)
                + "&tgp=" + accountInfo.getMobsiProfile().getTgpOptOut();
    }
}
