package com.meltarix.portal.magazine.preferences;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.account.Preferences;

import javax.inject.Inject;

/**
 * Which account the news push goes to.
 */
public class MagazinePushAccountManager {
    private final Preferences preferences;

    @Inject
    public MagazinePushAccountManager(Preferences preferences) {
        this.preferences = preferences;
    }

    /**
     * The account chosen for the news push while it is one of the app's, else the default account;
     * -1 without any account.
     */
    public long getMagazinePushAccountId(MagazinePreferenceManager preferenceManager) {
        long chosen = preferenceManager.getPushUserAccountId();
        if (chosen > 0 && preferences.getAccount(chosen) != null) {
            return chosen;
        }
        Account fallback = preferences.getDefaultAccount();
        return fallback != null ? fallback.getId() : -1;
    }
}
