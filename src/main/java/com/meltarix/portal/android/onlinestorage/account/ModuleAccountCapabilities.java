package com.meltarix.portal.android.onlinestorage.account;

import com.meltarix.portal.android.lib.brand.BrandHelper;

/**
 * What the module may offer an account: only accounts of the app's own brand get the brand's
 * services (upselling, brand links).
 */
public class ModuleAccountCapabilities {

    private final int accountBrand;

    private final int appBrand;

    public ModuleAccountCapabilities(int accountBrand, int appBrand) {
        this.accountBrand = accountBrand;
        this.appBrand = appBrand;
    }

    public boolean isAccountOfAppBrand() {
        return BrandHelper.isAppBrandMatchingBrand(appBrand, accountBrand);
    }
}
