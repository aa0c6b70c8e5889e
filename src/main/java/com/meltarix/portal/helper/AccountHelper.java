/*
 * Account helpers: getBrand maps an account's type flags to an integer brand id, and removeAccount
 * tears down everything tied to one account. removeAccount first cancels the account's REST push,
 * magazine news push and OAuth2 refresh token while the account still holds its data. It then
 * marks the account as being deleted and removes it from Preferences. After that it clears data
 * keyed by the numeric id (provider entry, PGP keys) and by the uuid (cloud database,
 * track-and-trace data, notification channel). Finally it refreshes both widget types, cancels
 * notifications and wipes feedback items once no accounts remain.
 */
package com.meltarix.portal.helper;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.meltarix.android.pgp.controller.key.KeyManager;
import com.meltarix.portal.account.Account;
import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.android.lib.commands.RxCommandExecutor;
import com.meltarix.portal.cloud.SmartDriveContentProviderHelper;
import com.meltarix.portal.commands.login.OAuth2LoginController;
import com.meltarix.portal.core.controller.rest.RestNonPersistedCommandsExecutor;
import com.meltarix.portal.injection.ApplicationComponent;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.magazine.preferences.MagazinePreferenceManager;
import com.meltarix.portal.magazine.preferences.MagazinePushAccountManager;
import com.meltarix.portal.magazine.push.UnregisterNewsPushCommand;
import com.meltarix.portal.notifications.NotificationChannelManager;
import com.meltarix.portal.ui.appwidget.AppWidgetProvider;
import com.meltarix.portal.ui.appwidget.CompactAppWidgetProvider;

import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

public class AccountHelper {

    private AccountHelper() {
    }

    /**
     * Map account type to a brand id
     *
     * @param account The Account
     * @return the brand id
     */
    public static int getBrand(Account account) {
        // Starts at 4, which is what a null account, or one whose flags match none of the checks
        // below, gets back.
        int iBrand = 4;
        if (account != null) {

            // The checks run in this order and the first true flag wins; for example, an account
            // with isWEBDE false and isMailcom true gets 2 even if a later flag is also true.
            if (account.isWEBDE()) {
                iBrand = 1;
            } else if (account.isMailcom()) {
                iBrand = 2;
            } else if (account.isEue()) {
                iBrand = 3;
            } else if (account.isGMXNet()) {
                iBrand = 5;
            } else if (account.isGMXCom()) {
                iBrand = 6;
            }
        }

        return iBrand;
    }

    /**
     * @param context The application context.
     * @param account the {@link Account} to be removed
     */
    public static void removeAccount(final Context context, final Account account) {

        final ApplicationComponent dagger = ComponentProvider.getApplicationComponent();
        // On the calling thread: the commands read the account's token and services, which
        // deleteAccount below removes. So the caller runs this off the main thread.
        final RxCommandExecutor commandExecutor = new RxCommandExecutor(Schedulers.trampoline());
        removeRestPush(account);
        removeMagazinePush(dagger, commandExecutor, account);
        removeOAuthToken(commandExecutor, account);

        // read before deleteAccount, which removes it with the account's settings
        final long accountId = account.getId();
        // A failure to set the delete flag is only logged at debug level, and removal carries on
        // regardless.
        try {
            account.setInDeleteProcess(true);
        } catch (Exception e) {
            Timber.d(e, "createRemoveAccountDialog - cannot delete realAccount");
        }

        // delete Account
        final Preferences preferences = dagger.getPreferences();
        preferences.deleteAccount(account);

        // remove account from provider and delete its keys from key manager
        // The provider entry and PGP keys are removed only for a positive id. A zero or negative
        // id skips both steps.
        if (accountId > 0) {
            dagger.getAccountProviderClient().removeAccount(accountId);

            KeyManager.fromAccountId(accountId).removeAllKeys(context);
        }

        dagger.getPayMailManager().invalidateAccountList();

        // The uuid keys the cloud database, the track-and-trace data and the notification channel
        // cleared below.
        String mailStoreId = account.getUuid();

        // The cloud database is deleted only for a non-empty uuid, and its result is only logged;
        // the later uuid-based steps are still called when the uuid is empty or null.
        if (!TextUtils.isEmpty(mailStoreId)) {
            // Delete smartdrive database
            boolean smartDriveDbDeletionSuccessful = SmartDriveContentProviderHelper
                    .deleteCloudDbForAccountId(context.getContentResolver(), mailStoreId);

            Timber.i("RestFS DB deletion is success: %s", smartDriveDbDeletionSuccessful);
        }

        dagger.getTrackAndTraceRepo().deleteAllDataForAccount(mailStoreId);

        // Refresh widgets
        context.sendBroadcast(AppWidgetProvider.getCompleteRefreshBroadcastIntent(context));
        context.sendBroadcast(CompactAppWidgetProvider.getCompleteRefreshBroadcastIntent(context));
        // cancelAll clears every notification the app has shown, not only this account's, before
        // the account's own channel is dropped.
        NotificationManagerCompat.from(context).cancelAll();
        new NotificationChannelManager().removeNotificationChannel(mailStoreId);

        // Accounts are read again after deleteAccount, so this is true only when the removed
        // account was the last one; stored feedback items are then cleared as well.
        final boolean isAccountsEmpty = dagger.getPreferences().getAccounts().length == 0;
        if (isAccountsEmpty) {
            dagger.getFeedbackDataRepo().deleteAllItems();
        }
    }

    private static void removeRestPush(Account account) {
        // The executor is built with three null constructor arguments and used only to call
        // removePusher for this account.
        final RestNonPersistedCommandsExecutor restNonPersistedCommandsExecutor = new RestNonPersistedCommandsExecutor(
                null,
                null,
                null
        );
        restNonPersistedCommandsExecutor.removePusher(account);
    }

    private static void removeMagazinePush(
            ApplicationComponent dagger,
            RxCommandExecutor commandExecutor,
            Account account) {
        // for magazine push
        final MagazinePreferenceManager magazinePrefManager = new MagazinePreferenceManager();
        final MagazinePushAccountManager magazinePushManager = dagger.getMagazinePushAccountManager();
        // Unregistering happens only when this account is the one stored for news push; with
        // stored id 7, account id 7 unregisters and clears the setting, while account id 8 leaves
        // it untouched.
        final boolean isAccountUsedForNewsPush = isAccountUsedForNewsPush(magazinePushManager, magazinePrefManager,
                account);

        if (isAccountUsedForNewsPush) {
            // After the unregister command, push is switched off and the stored account id reset,
            // so news push no longer refers to the removed account.
            commandExecutor.execute(new UnregisterNewsPushCommand(account));
            magazinePrefManager.setEnabledForPush(false);
            magazinePrefManager.resetPushUserAccountId();
        }
    }

    private static boolean isAccountUsedForNewsPush(
            MagazinePushAccountManager magazinePushManager,
            MagazinePreferenceManager preferenceManager,
            Account account) {
        // The stored push account id is compared to the account's id with plain equality.
        long magazinePushAccountId = magazinePushManager.getMagazinePushAccountId(preferenceManager);
        return magazinePushAccountId == account.getId();
    }

    private static void removeOAuthToken(RxCommandExecutor commandExecutor, Account account) {
        // Only accounts using OAUTH2 get a refresh token deletion; every other authentication
        // method skips this step.
        if (account.getAuthenticationMethod() == Account.AuthenticationMethod.OAUTH2) {
            commandExecutor.execute(() -> new OAuth2LoginController().deleteRefreshToken(account));
        }
    }

}
