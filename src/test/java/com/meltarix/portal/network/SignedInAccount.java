package com.meltarix.portal.network;

import android.content.Context;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.commands.login.AccountSetupCommand;
import com.meltarix.portal.commands.login.OAuth2LoginController;

import org.robolectric.RuntimeEnvironment;

import stubs.servers.MailRestServer;
import stubs.servers.StandInServers;

/**
 * Points the app's sign-in setting at the stand-ins of a test and sets an account up there, with
 * an inbox (server folder 1) and a trash (server folder 2).
 */
public final class SignedInAccount {

    private SignedInAccount() {
    }

    public static void useSignIn(StandInServers servers) {
        RuntimeEnvironment.getApplication().getSharedPreferences(OAuth2LoginController.SETTINGS_NAME, Context.MODE_PRIVATE)
                .edit().putString(OAuth2LoginController.SETTING_BASE_URL, servers.baseUrl() + "oauth2/")
                .putString(OAuth2LoginController.SETTING_PAC_URL, servers.baseUrl() + "pac/").commit();
    }

    public static Account create(StandInServers servers, String email) throws Exception {
        useSignIn(servers);
        servers.signIn.addUser(email, "secret");
        MailRestServer.Mailbox mailbox = servers.mail.mailbox(email);
        mailbox.addFolder(1, "Inbox", "INBOX");
        mailbox.addFolder(2, "Trash", "TRASH");
        return new AccountSetupCommand(email, "secret").doCommand();
    }
}
