package com.meltarix.portal.commands.login;

import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.android.lib.RequestException;
import com.meltarix.portal.android.lib.rest.PacExposer;

import de.web.mobile.android.mail.R;

/**
 * Makes a mail account known to Android's sync framework as far as its PAC document names the
 * servers: an account of R.string.account_type whose calendar and contacts sync with the DAV
 * server, and one of R.string.legacy_account_type whose contacts come from the Coms address book.
 * The sync adapters find each server in the user data "&lt;authority&gt;.uri" and their bearer
 * token among the account's auth tokens.
 */
final class SyncAccountSetup {
    // the token type LegacySyncAdapter asks for; the sign-in issues it as a scope of its own
    static final String LEGACY_TOKEN_TYPE = "legacy_coms";
    private static final String[] DAV_AUTHORITIES = {CalendarContract.AUTHORITY, ContactsContract.AUTHORITY};

    private SyncAccountSetup() {
    }

    /**
     * Fetches every token first, so that a sign-in that fails leaves no Android account behind.
     */
    static void setUp(Context context, Account account, PacExposer pac, OAuth2LoginController login)
            throws RequestException {
        String dav = pac.getDavBaseUri();
        String davToken = dav != null ? login.getAccessToken(account, pac.getDavAtHint()) : null;
        String addressBook = pac.getAddressBookUri();
        String legacyToken = addressBook != null ? login.getAccessToken(account, LEGACY_TOKEN_TYPE) : null;
        AccountManager accountManager = AccountManager.get(context);
        if (dav != null) {
            android.accounts.Account android = account.getAndroidAccount(context.getString(R.string.account_type));
            accountManager.addAccountExplicitly(android, null, null);
            for (String authority : DAV_AUTHORITIES) {
                join(accountManager, android, authority, dav, authority, davToken);
            }
        }
        if (addressBook != null) {
            android.accounts.Account legacy = account.getAndroidAccount(context.getString(R.string.legacy_account_type));
            accountManager.addAccountExplicitly(legacy, null, null);
            join(accountManager, legacy, ContactsContract.AUTHORITY, addressBook, LEGACY_TOKEN_TYPE, legacyToken);
        }
    }

    private static void join(AccountManager accountManager, android.accounts.Account account, String authority,
            String uri, String tokenType, String token) {
        accountManager.setUserData(account, authority + ".uri", uri);
        accountManager.setAuthToken(account, tokenType, token);
        ContentResolver.setIsSyncable(account, authority, 1);
        ContentResolver.setSyncAutomatically(account, authority, true);
    }
}
