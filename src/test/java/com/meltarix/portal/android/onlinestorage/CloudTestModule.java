/*
 * Sets up the online-storage module the way its start does, for tests that need cloud accounts.
 * Each email becomes a mail account whose RestFS URI is copied from the PAC document the servers
 * return for it; only after all accounts exist are the manager built, the module's
 * ComponentProvider initialised with it and Contract's base URIs set. withCocosOfTheStandIns hands
 * out a context whose resources point the COCOS lookup at the same servers.
 */
package com.meltarix.portal.android.onlinestorage;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.meltarix.portal.MailApplication;
import com.meltarix.portal.account.Account;
import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.android.lib.mobilecontext.MobileContext;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.module.R;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db.Contract;

import org.robolectric.RuntimeEnvironment;

import java.net.URL;

import stubs.servers.StandInServers;

/**
 * The module's accounts and component as FileModule's start makes them, for mail accounts whose
 * PAC document (from the stand-ins) names a RestFS service.
 */
public final class CloudTestModule {

    public final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
    public final OnlineStorageAccountManager manager;
    private final StandInServers servers;

    public CloudTestModule(StandInServers servers, String... emails) throws Exception {
        this.servers = servers;
        // This is the mail app's ComponentProvider, written in full because the module's own,
        // imported under the same simple name, is initialised below.
        Preferences preferences = com.meltarix.portal.injection.ComponentProvider.getApplicationComponent().getPreferences();
        for (String email : emails) {
            Account account = preferences.newAccount(email, 1);
            // Jackson opens the URL and parses the response itself; only the RestFS URI is carried
            // onto the account.
            MobileContext pac = new ObjectMapper().readValue(new URL(servers.baseUrl() + "pac/" + email), MobileContext.class);
            account.setRestFsServiceUri(pac.getRestFSServiceUri());
        }
        manager = new OnlineStorageAccountManager(app, app.getHostApi());
        ComponentProvider.init(app, manager, null, app.getHostApi());
        Contract.initBaseUris(app);
    }

    /**
     * The app as it reads the COCOS server's address from its strings, pointed at the stand-ins'
     * free port instead of the start command's.
     */
    @SuppressWarnings("deprecation")
    public Context withCocosOfTheStandIns() {
        Resources base = app.getResources();
        Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String getString(int id) {
                // Only the one-argument getString is redirected; every other id and lookup goes to
                // resources built from the app's own assets, metrics and configuration.
                return id == R.string.cocosLookUpURL ? servers.baseUrl() + "cocos/" : super.getString(id);
            }
        };
        // Everything but getResources is delegated to the app.
        return new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }
}
