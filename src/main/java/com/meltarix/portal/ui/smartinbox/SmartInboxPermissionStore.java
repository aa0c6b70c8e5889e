package com.meltarix.portal.ui.smartinbox;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.android.lib.RequestException;
import com.meltarix.portal.android.lib.commands.CommandException;
import com.meltarix.portal.android.database.dao.AccountDao;
import com.meltarix.portal.database.providers.clients.FolderProviderClient;
import com.meltarix.portal.injection.ComponentProvider;

import java.io.IOException;
import java.util.Set;

import javax.inject.Inject;

import io.reactivex.Single;
import timber.log.Timber;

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

    /**
     * Fetches the account's permissions from the permission server and keeps them with the
     * account; a granted Smart Inbox gets its category folders. False when the server could not be asked or the account is gone, which the caller
     * may retry.
     */
    public Single<Boolean> reloadPermissions(String accountUuid) {
        return Single.fromCallable(() -> {
            Account account = accountDao.getAccount(accountUuid);
            if (account == null) {
                return false;
            }
            try {
                Set<PermissionType> granted = networkHandler.requestGrantedPermissions(accountUuid);
                account.storeSmartInboxPermissions(granted.contains(PermissionType.SI_SMART_INBOX),
                        granted.contains(PermissionType.SI_TRACK_AND_TRACE));
                if (granted.contains(PermissionType.SI_SMART_INBOX)) {
                    new FolderProviderClient(ComponentProvider.getApplicationComponent().getApplicationContext())
                            .createSmartInboxFolders(account.getId());
                }
                return true;
            } catch (CommandException | RequestException | IOException e) {
                Timber.w(e, "Smart Inbox permissions not reloaded");
                return false;
            }
        });
    }

    // DoAdditionalServiceCommand's daily reload
    /**
     * reloadPermissions on the calling thread.
     */
    public boolean reloadPermissionsBlocking(String accountUuid) {
        return reloadPermissions(accountUuid).blockingGet();
    }
}
