package com.meltarix.portal.magazine.preferences;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.account.Preferences;

import javax.inject.Inject;

/**
 * Which account receives the breaking news pushes: the one registered last, else the default
 * account, which is then stored as the receiving one.
 */
public class MagazinePushAccountManager {
    private final Preferences preferences;

    @Inject
    public MagazinePushAccountManager(Preferences preferences) {
        this.preferences = preferences;
    }

    /**
     * -1 when no account is signed in.
     */
    public long getMagazinePushAccountId(MagazinePreferenceManager magazinePreferenceManager) {
        long accountId = magazinePreferenceManager.getPushUserAccountId();
        if (preferences.getAccount(accountId) != null) {
            return accountId;
        }
        Account defaultAccount = preferences.getDefaultAccount();
        if (defaultAccount == null) {
            return -1;
        }
        magazinePreferenceManager.setPushUserAccountId(defaultAccount.getId());
        return defaultAccount.getId();
    }
}
