/*
 * Adapts the mail app's accounts and settings to the interface its hosted modules call.
 * toHostAccount turns each Account into a HostAccount whenever a list, the current account or an
 * event needs one, so nothing is cached between calls. Modules register their AccountEvents
 * handlers through addAccountEventsHandler. accountAdded and the deleteAccount path of
 * getModuleAccountEvents then notify the registered handlers in the order they were added. Crash
 * reporting settings live in the module_host preferences opened at construction.
 */
package com.meltarix.portal.modules;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.android.lib.moduleintegrator.host.CrashReporter;
import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi;
import com.meltarix.portal.android.lib.moduleintegrator.host.LockScreen;
import com.meltarix.portal.android.lib.moduleintegrator.host.ModuleAccountEvents;
import com.meltarix.portal.android.lib.moduleintegrator.host.model.Capability;
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount;
import com.meltarix.portal.android.lib.moduleintegrator.module.AccountEvents;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import de.web.mobile.android.mail.R;
import timber.log.Timber;

/**
 * What the mail app offers its modules: its mail accounts as HostAccounts, its crash reporting
 * and PIN lock, and the account events a module raises.
 */
public class MailHostApi implements HostApi {

    static final String STORAGE_NAME = "module_host";

    /**
     * The token type under which Android's AccountManager keeps an account's cloud storage token.
     */
    static final String RESTFS_TOKEN_TYPE = "restfs";

    private final Context context;

    private final Preferences preferences;

    private final SharedPreferences storage;

    /**
     * A copy-on-write list lets handlers be added while an event is being dispatched; a loop
     * already running iterates over the list as it was when the loop started.
     */
    private final List<AccountEvents> accountEventHandlers = new CopyOnWriteArrayList<>();

    public MailHostApi(Context context, Preferences preferences) {
        this.context = context;
        this.preferences = preferences;
        this.storage = context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A started module's handler gets the host's account changes from then on.
     */
    public void addAccountEventsHandler(AccountEvents handler) {
        // A null handler is dropped, because the dispatch loops would otherwise call a method on
        // null.
        if (handler != null) {
            accountEventHandlers.add(handler);
        }
    }

    public void accountAdded(Account account) {
        // The account is converted once, so every handler receives the same HostAccount instance.
        HostAccount hostAccount = toHostAccount(account);
        for (AccountEvents handler : accountEventHandlers) {
            handler.onAccountAdded(hostAccount);
        }
    }

    @Override
    public List<HostAccount> getAccountsList() {
        List<HostAccount> accounts = new ArrayList<>();
        for (Account account : preferences.getAvailableAccounts()) {
            accounts.add(toHostAccount(account));
        }
        return accounts;
    }

    /**
     * The mail app keeps no account choice of its own yet: its first account is the current one.
     */
    @Override
    public HostAccount getCurrentSelectedAccount() {
        List<HostAccount> accounts = getAccountsList();
        // Returns null when the app has no accounts.
        return accounts.isEmpty() ? null : accounts.get(0);
    }

    /**
     * Mail, cloud storage and news share this one app.
     */
    @Override
    public boolean isAllInOne() {
        return true;
    }

    @Override
    public ModuleAccountEvents getModuleAccountEvents() {
        return new ModuleAccountEvents() {
            @Override
            public void deleteAccount(String uuid) {
                Account account = preferences.getAccount(uuid);
                // An unknown uuid does nothing, and an account already marked as being deleted is
                // not announced again.
                if (account != null && !account.isInDeleteProcess()) {
                    HostAccount hostAccount = toHostAccount(account);
                    account.setInDeleteProcess(true);
                    for (AccountEvents handler : accountEventHandlers) {
                        handler.onAccountDeleted(hostAccount);
                    }
                }
            }

            @Override
            public void onTokenExpired(Activity activity, HostAccount account, int errorOrdinal) {
                Timber.w("Token of %s refused (error %d)", account.getUuid(), errorOrdinal);
                AccountManager accountManager = AccountManager.get(activity);
                // peekAuthToken only looks up the token cached for the RestFS type and does not
                // call the authenticator, so a missing token leaves nothing to invalidate.
                String token = accountManager.peekAuthToken(account.getAndroidAccount(), RESTFS_TOKEN_TYPE);
                if (token != null) {
                    // Invalidating needs the account type and the token text, which is why the
                    // token is peeked first.
                    accountManager.invalidateAuthToken(account.getAndroidAccount().type, token);
                }
                // The account's authenticator asks the user to log in again where no token can be had.
                accountManager.getAuthToken(account.getAndroidAccount(), RESTFS_TOKEN_TYPE, null, activity, null, null);
            }
        };
    }

    @Override
    public CrashReporter getCrashReporter() {
        return new CrashReporter() {
            @Override
            public boolean isAllowedToShowCrashReportingSettings() {
                return true;
            }

            @Override
            public boolean isCrashReportingEnabled() {
                // Crash reporting counts as on until the user turns it off.
                return storage.getBoolean("crashReporting", true);
            }

            @Override
            public void enableCrashReporting(boolean enabled) {
                storage.edit().putBoolean("crashReporting", enabled).apply();
            }

            @Override
            public String getCrashReporterUserId() {
                // The id is created on the first request and then kept, so every later call
                // returns the same random UUID until the storage is cleared.
                String id = storage.getString("crashReporterUserId", null);
                if (id == null) {
                    id = UUID.randomUUID().toString();
                    storage.edit().putString("crashReporterUserId", id).apply();
                }
                return id;
            }
        };
    }

    /**
     * The PIN lock is set in the mail app's own settings, not in a module's.
     */
    @Override
    public LockScreen getLockScreen() {
        return () -> false;
    }

    HostAccount toHostAccount(Account account) {
        // Only an account whose PAC document names a RestFS service has cloud storage.
        String restFsUri = account.getRestFsServiceUri();
        // EnumSet.of starts the set with MAIL, so every HostAccount offers mail; a null or empty
        // URI leaves MAIL as the only capability.
        EnumSet<Capability> capabilities = EnumSet.of(Capability.MAIL);
        if (restFsUri != null && !restFsUri.isEmpty()) {
            capabilities.add(Capability.CLOUD);
        }
        // The Android account is looked up under the app's account type resource, and the RestFS
        // URI is passed on as it is, even when null or empty.
        return new HostAccount(account.getUuid(), account.getEmail(), null, null, account.getBrand(),
                hash(account.getEmail()), account.getAndroidAccount(context.getString(R.string.account_type)), restFsUri,
                capabilities);
    }

    /**
     * Turns an address into a 64-character lower-case hex SHA-256 digest. Lower-casing with
     * Locale.ROOT first makes spellings that differ only in case hash alike, whatever the device
     * language.
     */
    private static String hash(String email) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(String.valueOf(email).toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps leading zeros, so a byte of value 10 becomes 0a and each of the 32
                // digest bytes adds exactly two characters.
                hex.append(String.format(Locale.ROOT, "%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // The checked exception becomes an unchecked one, so callers of toHostAccount need no
            // handling for it.
            throw new IllegalStateException(e);
        }
    }
}
