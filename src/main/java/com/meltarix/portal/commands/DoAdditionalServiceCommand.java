/*
 * Refreshes per-account data for one given account or, when none is given, for every account the
 * preferences report as available. Each account gets an identity fetch and a PGP check on every
 * run. A second group of steps runs only when that account's scheduled time in private shared
 * preferences has passed or its first-run flag is still unset: user data, quota, newsletter
 * opt-in, smart-inbox permissions and filter cleanup. After that group, the next check is
 * scheduled one day ahead. Each pass ends by extracting identities locally if the account still
 * has none stored.
 */
package com.meltarix.portal.commands;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.android.lib.commands.CommandException;
import com.meltarix.portal.android.lib.commands.CompletableCommand;
import com.meltarix.portal.commands.mail.rest.FetchServerSideIdentitiesCommand;
import com.meltarix.portal.commands.mail.rest.GetMailQuotaCommand;
import com.meltarix.portal.core.restmail.MailAccountQuota;
import com.meltarix.portal.database.providers.clients.IdentitiesProviderClient;
import com.meltarix.portal.helper.PGPActivationHelper;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.manager.MobsiManager;
import com.meltarix.portal.newsletteroptin.NewsletterPermissionProvider;
import com.meltarix.portal.pcl.PclLocalDisplayFilterManager;
import com.meltarix.portal.ui.maildetails.helper.NewsletterOptInPreferences;
import com.meltarix.portal.ui.smartinbox.PermissionData;
import com.meltarix.portal.ui.smartinbox.SmartInboxPermissionNetworkHandler;
import com.meltarix.portal.ui.smartinbox.SmartInboxPermissionStore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import timber.log.Timber;

public class DoAdditionalServiceCommand implements CompletableCommand {

    /**
     * Renaming this file would drop all stored schedules, so every account would be treated as a
     * first run again.
     */
    private static final String SHARED_PREFERENCES_NAME = "DoAdditionalService";
    /**
     * Keys are this prefix plus the account UUID, for example
     * "nextTimeStampAdditionalServiceCalls_" followed by the uuid, giving each account its own
     * schedule.
     */
    private static final String NEXT_TIME_STAMP_ADDITIONAL_SERVICE_CALLS = "nextTimeStampAdditionalServiceCalls_";
    private static final String FIRST_RUN_KEY = "isFirstRun_";
    @Inject
    Context context;
    @Inject
    Preferences preferences;
    @Inject
    IdentitiesProviderClient identitiesProviderClient;
    @Inject
    PclLocalDisplayFilterManager pclLocalDisplayFilterManager;
    @Inject
    NewsletterPermissionProvider newsletterPermissionProvider;
    @Inject
    SmartInboxPermissionNetworkHandler smartInboxPermissionNetworkHandler;
    @Inject
    NewsletterOptInPreferences newsletterOptInPreferences;
    @Inject
    SmartInboxPermissionStore smartInboxPermissionStore;
    /**
     * The list is filled once in the constructor, so accounts added later are not processed by
     * this instance.
     */
    private List<Account> accounts = new ArrayList<>();

    public DoAdditionalServiceCommand(Account account) {
        // Injection must come first, because the else branch below reads the injected preferences
        // field, which would still be null otherwise.
        ComponentProvider.getApplicationComponent().inject(this);

        if (account != null) {
            accounts.add(account);
        } else {
            accounts.addAll(preferences.getAvailableAccounts());
        }
    }

    @Override
    public void doCommand() throws CommandException {

        // The preferences are opened once and shared by the schedule reads and writes for all
        // accounts in the loop.
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

        for (Account account : accounts) {
            Timber.d("started fetching Identities etc. for %s", account.getEmail());
            fetchIdentities(account);
            checkPGPActivationState(account);
            // The steps inside this block are skipped when the account's schedule has not yet
            // passed; identity and PGP steps outside it run every time.
            if (shouldRequestUserData(sharedPreferences, account.getUuid())) {
                fetchUserData(account);
                fetchMailAccountQuota(account);
                checkNewsletterOptIn(account);
                checkSmartInboxPermissions(account);
                // This cleanup does not depend on the account, yet it runs once for each due
                // account; two due accounts mean two cleanups. It is not wrapped in a catch here,
                // so an exception from it escapes before the schedule is written.
                pclLocalDisplayFilterManager.cleanUpLocallyFilteredMailPcls();
                // The quota, opt-in, permission and user-data steps catch their own errors, so a
                // failed fetch still schedules the next check a day later rather than retrying on
                // the next run.
                setNextCheck(sharedPreferences, account.getUuid());
            }
            // This runs after the server fetch, so local extraction happens only when the fetch
            // left the account with no identities.
            ensureIdentitiesAvailable(account);
        }
    }

    private void checkNewsletterOptIn(Account account) {
        PermissionData permissionData = newsletterPermissionProvider.getPermission();
        // With no permission data from the provider, the opt-in step is skipped entirely and
        // nothing is stored.
        if (permissionData != null) {
            try {
                PermissionData newsLetterPermissionData = smartInboxPermissionNetworkHandler.loadPermissionForAccount(account.getUuid(), permissionData);
                newsletterOptInPreferences.storeNewsletterOptInState(account.getId(), newsLetterPermissionData);
            } catch (Exception e) {
                Timber.i(e, "Failed to download newsletter opt in");
            }
        }
    }

    private void checkSmartInboxPermissions(Account account) {
        try {
            // This reload runs on the calling thread; only RuntimeException is caught and logged,
            // after which the run continues.
            smartInboxPermissionStore.reloadPermissionsBlocking(account.getUuid());
        } catch (RuntimeException exception) {
            Timber.e(exception, "Failed to reload permission");
        }
    }

    void fetchIdentities(Account account) {
        // Accounts without server-side identities skip the network fetch and rely on the local
        // extraction at the end.
        if (account.hasServerSideIdentities()) {
            executeFetchIdentities(account);
        }
    }

    void ensureIdentitiesAvailable(Account account) {
        // ensure identities are available
        int identityCount = identitiesProviderClient.getIdentityCountForAccount(account.getId());

        // Only an empty count triggers extraction; an account with one or more stored identities
        // is left unchanged.
        if (identityCount == 0) {
            identitiesProviderClient.extractAndPersistIdentities(account, account.getId());
        }
    }

    void checkPGPActivationState(Account account) {
        // A new helper is created per call; it keeps no state between accounts.
        PGPActivationHelper pgpActivationHelper = new PGPActivationHelper();
        pgpActivationHelper.checkIfPGPEnabled(account, false);
    }

    void fetchUserData(Account account) {
        if (account.hasRemoteUserData()) {
            executeFetchUserData(account);
        }
    }

    void fetchMailAccountQuota(Account account) {
        try {
            // The quota is stored on the account only on success; any exception leaves the
            // previous quota in place.
            MailAccountQuota mailAccountQuota = new GetMailQuotaCommand(account.getId()).doCommand();
            account.setMailQuota(preferences, mailAccountQuota);
        } catch (Exception e) {
            Timber.e(e, "Error while fetching mail accounts quota");
        }
    }

    void executeFetchIdentities(Account account) {
        try {
            CompletableCommand command = new FetchServerSideIdentitiesCommand(account);
            // Only CommandException is caught here, so other exceptions from the fetch leave
            // doCommand and stop the loop.
            command.doCommand();
        } catch (CommandException ce) {
            Timber.e(ce, "Failed fetching identities");
        }
    }

    void executeFetchUserData(Account account) {
        try {
            // Any exception is logged and swallowed, so the caller proceeds to the quota fetch
            // regardless.
            new MobsiManager(account).updateDemographicData(account);
        } catch (Exception e) {
            Timber.e(e, "Error while fetching user data");
        }
    }

    @SuppressLint({"CommitPrefEdits", "ApplySharedPref"})
    private void setNextCheck(SharedPreferences sharedPreferences, String accountUUID) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // For example, if the current time is T ms, the stored value is T + 86,400,000.
        long oneDayFromNowInMillis = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1);
        editor.putLong(getTimestampKeyForPreferences(accountUUID), oneDayFromNowInMillis);
        // Clearing the first-run flag here means later runs depend only on the timestamp.
        editor.putBoolean(getFirstRunKeyForPreferences(accountUUID), false);
        // apply writes in the background; the values are visible in this SharedPreferences
        // instance right away.
        editor.apply();
    }

    private boolean shouldRequestUserData(SharedPreferences sharedPreferences, String accountUUID) {
        // A missing timestamp defaults to 0, which any current time exceeds, so an unseen account
        // is always due.
        long scheduledTimeToNextAdditionalServiceCall =
                sharedPreferences.getLong(getTimestampKeyForPreferences(accountUUID), 0);
        boolean isFirstRun = sharedPreferences.getBoolean(getFirstRunKeyForPreferences(accountUUID), true);
        // The comparison is strict, so a run at exactly the stored time is not due unless the
        // first-run flag is still true.
        return System.currentTimeMillis() > scheduledTimeToNextAdditionalServiceCall || isFirstRun;
    }

    private String getTimestampKeyForPreferences(String accountUUID) {
        return NEXT_TIME_STAMP_ADDITIONAL_SERVICE_CALLS + accountUUID;
    }

    private String getFirstRunKeyForPreferences(String accountUUID) {
        return FIRST_RUN_KEY + accountUUID;
    }
}
