/*
 * Keeps, in input order, the accounts for which the feature manager turns on the Smart Inbox setup
 * feature. Each account is checked once. The result is a new list, empty for an empty input.
 */
package com.meltarix.portal.ui.smartinbox;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.featuretoggle.FeatureEnum;
import com.meltarix.portal.featuretoggle.FeatureManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The accounts whose Smart Inbox can be set up: the config offers it to their portal.
 */
public class SmartInboxSettingsAccountFilter {
    private final FeatureManager featureManager;

    public SmartInboxSettingsAccountFilter(FeatureManager featureManager) {
        this.featureManager = featureManager;
    }

    /**
     * Decides whether the settings screen shows its Smart Inbox row, and which rows the Smart
     * Inbox overview lists.
     */
    public List<Account> filter(Collection<Account> accounts) {
        List<Account> withSmartInbox = new ArrayList<>();
        for (Account account : accounts) {
            if (featureManager.isFeatureActivatedForAccount(account, FeatureEnum.SMART_INBOX_SETUP)) {
                withSmartInbox.add(account);
            }
        }
        return withSmartInbox;
    }
}
