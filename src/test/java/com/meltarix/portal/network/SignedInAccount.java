package com.meltarix.portal.network;

import android.content.Context;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.commands.login.OAuth2LoginController;
import com.meltarix.portal.injection.ComponentProvider;

import org.robolectric.RuntimeEnvironment;

import stubs.servers.StandInServers;

/**
 * Points the app's sign-in setting at the stand-ins of a test and adds an account signed in there.
 */
public final class SignedInAccount {

    private SignedInAccount() {
    }

    public static void useSignIn(StandInServers servers) {
        RuntimeEnvironment.getApplication().getSharedPreferences(OAuth2LoginController.SETTINGS_NAME, Context.MODE_PRIVATE)
                .edit().putString(OAuth2LoginController.SETTING_BASE_URL, servers.baseUrl() + "oauth2/").commit();
    }

    public static Account create(StandInServers servers, String email) throws Exception {
        useSignIn(servers);
        servers.signIn.addUser(email, "secret");
        Account account = ComponentProvider.getApplicationComponent().getPreferences().newAccount(email, 1);
        account.setPacUrl(servers.baseUrl() + "pac/");
        account.setRefreshToken(new OAuth2LoginController().login(email, "secret").refreshToken);
        return account;
    }
}
