package com.meltarix.portal.upselling;

import android.webkit.URLUtil;

import com.meltarix.portal.account.Account;

/**
 * Whether the drawer's footer offers the premium upgrade.
 */
public class NavigationDrawerFooterItemDecider {

    /**
     * Only to a signed-in account that does not pay yet, and only with a web URL to send it to.
     */
    public boolean shouldShowUpselling(String url, Account account, int brand, boolean isPayMail) {
        return account != null && !isPayMail && URLUtil.isNetworkUrl(url) && account.getBrand() == brand;
    }
}
