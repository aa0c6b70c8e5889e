package com.meltarix.portal.ui.smartinbox;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.android.database.dao.AccountDao;

import javax.inject.Inject;

/**
 * The Smart Inbox permissions of the accounts: what the permission server granted and what the
 * accounts keep of it.
 */
public class SmartInboxPermissionStore {
    private final SmartInboxPermissionNetworkHandler networkHandler;
    private final AccountDao accountDao;

    @Inject
    public SmartInboxPermissionStore(SmartInboxPermissionNetworkHandler networkHandler, AccountDao accountDao) {
        this.networkHandler = networkHandler;
        this.accountDao = accountDao;
    }

    /**
     * The on-boarding wizard sets the Smart Inbox up, so it is due for an account none of whose
     * Smart Inbox categories is on. An unknown account gets none.
     */
    public boolean shouldShowSmartInboxOnBoardingWizard(String accountUuid) {
        Account account = accountDao.getAccount(accountUuid);
        return account != null
                && !account.isOrdersCategoryActive()
                && !account.isSmartInboxNewsletterActive()
                && !account.isConversationCategoryActive()
                && !account.isSocialMediaCategoryActive();
    }
}
