/*
 * Signs in through OAuth2LoginController, then builds the account in order. It refuses a duplicate
 * address, creates the account in Preferences with its refresh token and service-directory URL,
 * and fetches the directory. It then inserts the account row into MailProvider, stores the server
 * folders and runs the sync setup, and last tells the host API. A request or runtime failure after
 * the account is created undoes it: the refresh token, the provider row and the Preferences entry
 * are removed, and the exception is rethrown.
 */
package com.meltarix.portal.commands.login;

import android.content.ContentValues;
import android.content.Context;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.android.database.MailProvider;
import com.meltarix.portal.android.lib.RequestException;
import com.meltarix.portal.android.lib.commands.Command;
import com.meltarix.portal.android.lib.commands.CommandException;
import com.meltarix.portal.android.lib.rest.PacExposer;
import com.meltarix.portal.commands.NetworkCommandHelper;
import com.meltarix.portal.database.providers.clients.FolderProviderClient;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.network.MailCommunicator;
import com.meltarix.portal.network.MailCommunicatorProvider;

import java.util.Locale;

import de.web.mobile.android.mail.R;

/**
 * Signs a mail address in with its password and sets the account up: stored with its refresh
 * token, its service directory and its folders. A setup that fails half-way leaves no account.
 */
public class AccountSetupCommand implements Command<Account> {
    private final String mailAddress;
    private final String password;

    public AccountSetupCommand(String mailAddress, String password) {
        this.mailAddress = mailAddress;
        this.password = password;
    }

    @Override
    public Account doCommand() throws CommandException {
        Context context = ComponentProvider.getApplicationComponent().getMailApplication();
        try {
            return setUp(context, signIn(new OAuth2LoginController(context)));
        } catch (RequestException e) {
            // handleRequestException throws on every path, so the next line is never reached; it
            // only lets the compiler see that the method ends in a throw.
            NetworkCommandHelper.handleRequestException(e);
            throw new CommandException("Sign-in failed", e);
        }
    }

    OAuth2LoginController.TokenGrant signIn(OAuth2LoginController login) throws RequestException {
        return login.login(mailAddress, password);
    }

    static Account setUp(Context context, OAuth2LoginController.TokenGrant grant) throws CommandException, RequestException {
        Preferences preferences = ComponentProvider.getApplicationComponent().getPreferences();
        for (Account existing : preferences.getAccounts()) {
            if (grant.username.equalsIgnoreCase(existing.getEmail())) {
                throw new CommandException(grant.username + " is set up already");
            }
        }
        Account account = preferences.newAccount(grant.username, brandOf(context, grant.username));
        account.setRefreshToken(grant.refreshToken);
        // Takes the service-directory URL the login stored in its settings, falling back to the
        // app's resource default.
        account.setPacUrl(context.getSharedPreferences(OAuth2LoginController.SETTINGS_NAME, Context.MODE_PRIVATE)
                .getString(OAuth2LoginController.SETTING_PAC_URL, context.getString(R.string.pac_url)));
        try {
            MailCommunicator communicator = new MailCommunicatorProvider().getMailCommunicator(account.getUuid());
            PacExposer pac = communicator.fetchPAC();
            // A null directory is turned into a RequestException so that the rollback below runs.
            if (pac == null) {
                throw new RequestException("service directory not reached", null);
            }
            // The account has cloud storage when its service directory names a RestFS service.
            account.setRestFsServiceUri(pac.getRestFSServiceUri());
            // The provider row reuses the account's id and uuid, so the delete in the rollback can
            // find it by _id.
            ContentValues row = new ContentValues();
            row.put("_id", account.getId());
            row.put("uuid", account.getUuid());
            row.put("name", account.getEmail());
            row.put("description", account.getEmail());
            context.getContentResolver().insert(MailProvider.getAccountUri(context), row);
            new FolderProviderClient(context).storeServerFolders(account.getId(), communicator.getFolders());
            SyncAccountSetup.setUp(context, account, communicator.getPac(), new OAuth2LoginController(context));
            // the started modules (cloud storage) take the new account in
            ((com.meltarix.portal.MailApplication) context.getApplicationContext()).getHostApi().accountAdded(account);
            return account;
        } catch (RequestException | RuntimeException e) {
            new OAuth2LoginController(context).deleteRefreshToken(account);
            context.getContentResolver().delete(MailProvider.getAccountUri(context), "_id = ?",
                    new String[]{String.valueOf(account.getId())});
            preferences.deleteAccount(account);
            throw e;
        }
    }

    /**
     * The account brand (AccountHelper's numbering) by the address's domain, from the table of
     * mail domains in the resources; 4 for a domain it does not list.
     */
    static int brandOf(Context context, String mailAddress) {
        String domain = mailAddress.substring(mailAddress.indexOf('@') + 1).toLowerCase(Locale.ROOT);
        // Entries read "domain=brand"; the first entry whose domain matches exactly decides the
        // brand.
        for (String entry : context.getResources().getStringArray(R.array.mail_domain_brands)) {
            String[] domainAndBrand = entry.split("=");
            if (domainAndBrand[0].equals(domain)) {
                return Integer.parseInt(domainAndBrand[1]);
            }
        }
        return 4;
    }
}
