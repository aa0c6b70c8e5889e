/*
 * Keeps the cloud-capable accounts in memory, keyed by `AccountId` in insertion order, and tracks
 * the selected, default and autobackup ids in one preferences file. The constructor restores the
 * selected and autobackup ids and loads every host account that has CLOUD capability. Host
 * callbacks from `AccountEvents` add, delete or select accounts, and changes are posted as sticky
 * EventBus events. Deletion first updates the map, selection and account preferences, then hands
 * disk and database cleanup to `DeleteAccountCommand` via the command executor.
 */
package com.meltarix.portal.android.onlinestorage.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.meltarix.portal.android.lib.commands.RxCommandExecutor;
import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi;
import com.meltarix.portal.android.lib.moduleintegrator.host.model.Capability;
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount;
import com.meltarix.portal.android.lib.moduleintegrator.module.AccountEvents;
import com.meltarix.portal.android.lib.string.StringUtils;
import com.meltarix.portal.android.onlinestorage.account.events.AccountAddedEvent;
import com.meltarix.portal.android.onlinestorage.account.events.AccountRemovedEvent;
import com.meltarix.portal.android.onlinestorage.account.events.AccountSelectedEvent;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.mediabackup.AutoUploadManager;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId;
import com.meltarix.portal.android.onlinestorage.tracking.TrackerSection;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class OnlineStorageAccountManager implements AccountEvents {

    static final String PREFERENCE_SELECTED_ACCOUNT_ID = "selectedAccount";

    static final String PREFERENCE_DEFAULT_ACCOUNT_ID = "defaultAccountId";

    private static final String ACCOUNT_MANAGER_PREFERENCES = "OnlineStorageAccountManager";

    private static final String PREFERENCE_AUTOBACKUP_ACCOUNT_ID = "autobackupAccount";

    private final Context context;

    private final SharedPreferences preferences;

    /**
     * The insertion order decides which account counts as "first" in `getSelectedAccount` and
     * `getDefaultAccount`. `addAccount` and `onAccountDeleted` touch the map without the manager's
     * lock and rely on the map's own synchronization.
     */
    private final Map<AccountId, OnlineStorageAccount> accountMap = Collections.synchronizedMap(new LinkedHashMap<>());

    private final RxCommandExecutor rxCommandExecutor = new RxCommandExecutor();

    private AccountId selectedAccountId;

    private AccountId autobackupAccountId;

    public OnlineStorageAccountManager(Context context, HostApi hostApi) {
        this.context = context;
        preferences = context.getSharedPreferences(ACCOUNT_MANAGER_PREFERENCES, Context.MODE_PRIVATE);

        // An absent or empty stored value leaves `selectedAccountId` null. `getSelectedAccount`
        // later resolves that null by falling back to the first account.
        if (preferences.contains(PREFERENCE_SELECTED_ACCOUNT_ID)) {
            String selected_account_id = preferences.getString(PREFERENCE_SELECTED_ACCOUNT_ID, null);
            if (!StringUtils.isEmpty(selected_account_id)) {
                selectedAccountId = new AccountId(selected_account_id);
            }
        }

        if (preferences.contains(PREFERENCE_AUTOBACKUP_ACCOUNT_ID)) {
            String autobackup_account_id = preferences.getString(PREFERENCE_AUTOBACKUP_ACCOUNT_ID, null);
            if (!StringUtils.isEmpty(autobackup_account_id)) {
                autobackupAccountId = new AccountId(autobackup_account_id);
            }
        }

        // Only CLOUD-capable host accounts are loaded. The restored selected and autobackup ids
        // are not checked against the accounts added here.
        for (final HostAccount account : hostApi.getAccountsList()) {
            if (account.getCapabilities().contains(Capability.CLOUD)) {
                addAccount(account);
            }
        }
    }

    public synchronized OnlineStorageAccount getAccount(AccountId accountId) {
        // A null id yields null without touching the map.
        return (accountId != null ? accountMap.get(accountId) : null);
    }

    public synchronized Collection<OnlineStorageAccount> getListOfAccounts() {
        // Returns the map's live values view, not a copy. It changes as accounts are added or
        // removed.
        return accountMap.values();
    }

    public synchronized int getAccountsCount() {
        return accountMap.size();
    }

    @SuppressLint("CommitPrefEdits")
    public synchronized OnlineStorageAccount getSelectedAccount() {
        // A stored id with no matching account returns null here, without falling back to another
        // account.
        if (selectedAccountId != null) {
            return accountMap.get(selectedAccountId);
        } else if (!accountMap.isEmpty()) {
            // With nothing selected, the first account in insertion order is selected and
            // persisted. For example, with A added before B and no selection, A is chosen and
            // saved.
            setSelectedAccount(accountMap.values().iterator().next().getAccountId());
            return accountMap.get(selectedAccountId);
        }

        return null;
    }

    @SuppressLint("CommitPrefEdits")
    public synchronized void selectAccount(final AccountId accountId) {
        // `accountId` must be non-null. Reselecting the current id posts no event and makes no
        // tracking call.
        if (!accountId.equals(selectedAccountId)) {
            setSelectedAccount(accountId);
            // `getSelectedAccount` looks up the newly set id and may return null if that id is not
            // in the map.
            sendEvent(new AccountSelectedEvent(getSelectedAccount()));
            ComponentProvider.getApplicationComponent().getTracker().callTracker(TrackerSection.ACTION_ACCOUNT_SWITCH);
        } else {
            Timber.d("Account is already selected");
        }
    }

    public synchronized AccountId getSelectedAccountId() {
        if (selectedAccountId == null) {
            getSelectedAccount();
        }

        return selectedAccountId;
    }

    public synchronized OnlineStorageAccount getAutobackupAccount() {
        if (autobackupAccountId == null) {
            return null;
        } else {
            return accountMap.get(autobackupAccountId);
        }
    }

    public synchronized OnlineStorageAccount getDefaultAccount() {
        // This local variable shadows the field but holds the stored default-account id, not the
        // selection.
        String selectedAccountId = preferences.getString(PREFERENCE_DEFAULT_ACCOUNT_ID, null);
        OnlineStorageAccount account = StringUtils.isEmpty(selectedAccountId) ? null : getAccount(new AccountId(selectedAccountId));

        // If no default id is stored, or the stored id has no account, the first account becomes
        // the default and is persisted. With no accounts at all this returns null.
        if (account == null) {
            Collection<OnlineStorageAccount> accountList = getListOfAccounts();
            if (!accountList.isEmpty()) {
                account = accountList.iterator().next();
                setDefaultAccount(account);
            }
        }

        return account;
    }

    @SuppressLint({"CommitPrefEdits", "ApplySharedPref"})
    private synchronized void setDefaultAccount(OnlineStorageAccount account) {
        preferences.edit().putString(PREFERENCE_DEFAULT_ACCOUNT_ID, account.getAccountId().getValue()).commit();
    }

    public synchronized AccountId getAutobackupAccountId() {
        return autobackupAccountId;
    }

    @SuppressLint({"CommitPrefEdits", "ApplySharedPref"})
    public synchronized void setAutobackupAccount(AccountId autobackupAccountId) {
        AutoUploadManager autoUploadManager = ComponentProvider.getApplicationComponent().getAutoUploadManager();

        this.autobackupAccountId = autobackupAccountId;
        if (this.autobackupAccountId != null) {
            preferences.edit().putString(PREFERENCE_AUTOBACKUP_ACCOUNT_ID, this.autobackupAccountId.getValue()).commit();
            autoUploadManager.setBackupEnabled(true);
        } else {
            preferences.edit().remove(PREFERENCE_AUTOBACKUP_ACCOUNT_ID).commit();
            autoUploadManager.setBackupEnabled(false);
        }
    }

    @SuppressLint("CommitPrefEdits")
    synchronized void performAccountDeletion(final OnlineStorageAccount account) {
        accountMap.remove(account.getAccountId());

        if (accountMap.isEmpty() || account.getAccountId().equals(selectedAccountId)) {
            setSelectedAccount(null);
        }

        account.delete();

        sendEvent(new AccountRemovedEvent(account));
    }

    protected void sendEvent(Object o) {
        // Sticky posting keeps the latest event of each type, so subscribers that register later
        // still receive it.
        EventBus.getDefault().postSticky(o);
    }

    @Override
    public void onAccountDeleted(final HostAccount account) {
        // Non-cloud accounts and uuids that are not in the map are ignored. The map entry is
        // removed before `cleanupAccount`, so the command's emptiness check sees only the
        // remaining accounts.
        if (account.getCapabilities().contains(Capability.CLOUD)) {
            AccountId accountId = new AccountId(account.getUuid());

            OnlineStorageAccount ose = accountMap.get(accountId);
            if (ose != null) {
                performAccountDeletion(ose);
                cleanupAccount(ose);
            }
        }
    }

    void cleanupAccount(OnlineStorageAccount account) {
        // Cleanup runs as a command through the executor rather than inline in this callback.
        rxCommandExecutor.execute(new DeleteAccountCommand(account));
    }

    @Override
    public void onAccountAdded(final HostAccount account) {
        // Adds the account and selects it. It then triggers the user-info and system-folder
        // download, which lazily creates the communicator. The quota job is scheduled only while
        // the account's flag is unset.
        if (account.getCapabilities().contains(Capability.CLOUD)) {
            final AccountId accountId = addAccount(account);
            // This uses `setSelectedAccount`, not `selectAccount`, so no `AccountSelectedEvent` or
            // tracker call occurs. The `AccountAddedEvent` below is sent instead.
            setSelectedAccount(accountId);

            // download user infos and system folders
            getAccount(accountId).getSmartDriveCommunicator().downloadUserInfosAndSystemFolders();
            if (!getAccount(accountId).isIncreaseQuotaCallDone()) {
                new com.meltarix.portal.android.onlinestorage.jobs.ModuleJobScheduler().scheduleIncreaseQuotaJob(accountId.getValue());
            }

            sendEvent(new AccountAddedEvent(getSelectedAccount()));
        }
    }

    /**
     * A uuid that is already present replaces its entry with a new `OnlineStorageAccount`, which
     * drops any cached clients.
     */
    AccountId addAccount(final HostAccount account) {
        AccountId accountId = new AccountId(account.getUuid());
        OnlineStorageAccount onlineStorageAccount = new OnlineStorageAccount(context, accountId, account);
        accountMap.put(accountId, onlineStorageAccount);
        return accountId;
    }

    @SuppressLint({"CommitPrefEdits", "ApplySharedPref"})
    private synchronized void setSelectedAccount(final AccountId accountId) {
        selectedAccountId = accountId;
        if (selectedAccountId != null) {
            preferences.edit().putString(PREFERENCE_SELECTED_ACCOUNT_ID, selectedAccountId.getValue()).commit();
        } else {
            preferences.edit().remove(PREFERENCE_SELECTED_ACCOUNT_ID).commit();
        }
    }

    @Override
    public void onAccountSelected(final HostAccount account) {
        if (account != null && account.getCapabilities().contains(Capability.CLOUD)) {
            // Looks up the managed instance by the host uuid and delegates to `selectAccount`,
            // which posts an event only when the selection changes.
            AccountId accountId = new AccountId(account.getUuid());
            OnlineStorageAccount oat = accountMap.get(accountId);
            selectAccount(oat.getAccountId());
        }
    }

    @Override
    public void onTokenRefreshed(final HostAccount account) {
    }
}
