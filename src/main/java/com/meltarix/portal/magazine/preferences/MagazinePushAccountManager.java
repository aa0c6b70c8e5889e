package com.meltarix.portal.magazine.preferences;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.injection.ComponentProvider;

import javax.inject.Inject;

/**
 * The account the news push is registered for: the one chosen before while it is still there,
 * else the first available account, which is then kept.
 */
public class MagazinePushAccountManager {

    @Inject
    public MagazinePushAccountManager() {
    }

    /**
     * -1 when there is no account.
     */
    public long getMagazinePushAccountId(MagazinePreferenceManager magazinePreferenceManager) {
        Preferences preferences = ComponentProvider.getApplicationComponent().getPreferences();
        long accountId = magazinePreferenceManager.getPushUserAccountId();
        if (accountId >= 0 && preferences.getAccount(accountId) != null) {
            return accountId;
        }
        for (Account account : preferences.getAvailableAccounts()) {
            magazinePreferenceManager.setPushUserAccountId(account.getId());
            return account.getId();
        }
        magazinePreferenceManager.resetPushUserAccountId();
        return -1;
    }
}
