package com.meltarix.portal.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.meltarix.portal.CocosOnboardingWizardConfigHandler;
import com.meltarix.portal.account.Account;
import com.meltarix.portal.appmon.MailAppMonProxy;
import com.meltarix.portal.billing.BillingUserInventory;
import com.meltarix.portal.cocosconfig.CocosBucketProvider;
import com.meltarix.portal.cocosconfig.CocosConfigHandler;
import com.meltarix.portal.cocosconfig.faq.FAQConfigHandler;
import com.meltarix.portal.database.providers.clients.AccountProviderClient;
import com.meltarix.portal.helper.VersionCodeProvider;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.manager.OnboardingWizardConfigSharedPrefWrapper;
import com.meltarix.portal.manager.PayMailManager;
import com.meltarix.portal.manager.PermissionPlayOutConfigBlock;
import com.meltarix.portal.network.SignedInAccount;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import de.web.mobile.android.mail.R;
import stubs.servers.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class CocosCommandProviderTest {

    /**
     * Started in a field initializer, which is one reason the constructor declares Exception; each
     * test instance gets its own servers.
     */
    private final StandInServers servers = StandInServers.start(0);
    private final ObjectMapper json = new ObjectMapper();
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The permission play-out block and the FAQ handler both read and write this preferences file.
     */
    private final SharedPreferences configStorage = app.getSharedPreferences("cocos_config", Context.MODE_PRIVATE);
    private final PermissionPlayOutConfigBlock permissionPlayOut = new PermissionPlayOutConfigBlock(() -> configStorage);
    private final OnboardingWizardConfigSharedPrefWrapper wizard = new OnboardingWizardConfigSharedPrefWrapper(
            app.getSharedPreferences("onboarding_wizard_config", Context.MODE_PRIVATE), app);
    private final CocosOnboardingWizardConfigHandler onboarding = new CocosOnboardingWizardConfigHandler(wizard);
    private final FAQConfigHandler faq = new FAQConfigHandler(configStorage);
    private final CocosCommandProvider provider;

    public CocosCommandProviderTest() throws Exception {
        // the app's resources, the COCOS lookup URL being the test's server
        Context context = new ContextWrapper(app) {
            // The replacement Resources uses the app's assets, display metrics and configuration,
            // so lookups other than the URL behave as the app's own.
            private final Resources resources = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(),
                    app.getResources().getConfiguration()) {
                @Override
                public String getString(int id) {
                    return id == R.string.cocosLookUpURL ? servers.baseUrl() + "cocos/" : super.getString(id);
                }
            };

            @Override
            public Resources getResources() {
                return resources;
            }
        };
        // The config handler gets a single-element list holding only the permission play-out
        // block, so the app config command has exactly that block to fill.
        provider = new CocosCommandProvider(context, new CocosConfigHandler(Collections.singletonList(permissionPlayOut)),
                onboarding, faq, new PayMailManager(), ComponentProvider.getApplicationComponent().getPreferences(),
                new VersionCodeProvider(app), new AccountProviderClient(), new CocosBucketProvider(app), new MailAppMonProxy(),
                new BillingUserInventory());
    }

    @After
    public void stop() {
        servers.stop();
    }

    @Test
    public void theAppConfigOnboardingWizardAndFaqAreDownloadedForTheAppsAccountsAndKept() throws Exception {
        Account account = SignedInAccount.create(servers, "cora@brand1.example");
        // Published before the commands run; enabled and check_interval 5000 are read back from
        // the block below.
        servers.cocos.publish("app", "mail-config", json.readTree(
                "{\"permissionPlayOut\":{\"enabled\":true,\"check_interval\":5000,\"close_action_timer\":7}}"), false);
        servers.cocos.publish("app", "mail-onboarding", json.readTree(
                "{\"configRefName\":\"spring\",\"screens\":[{\"title\":\"Hi\",\"showTestimonials\":false,\"skippable\":true,"
                        + "\"showNewBadge\":false,\"permissionName\":\"SI_SMART_INBOX\",\"position\":0,\"type\":\"video\"}]}"), false);
        servers.cocos.publish("app", "mail-faq", json.readTree("{\"topics\":[{\"title\":\"Spam\",\"url\":\"https://help/spam\"}]}"), false);

        // The three commands run one after another, and the assertions that follow expect each to
        // have stored its document by the time doCommand returns.
        provider.getCocosConfigCommand().doCommand();
        provider.getOnboardingUIConfigCommand().doCommand();
        provider.getFAQConfigCommand().doCommand();

        assertTrue(permissionPlayOut.isPermissionPlayOutEnabled());
        assertEquals(5000, permissionPlayOut.getCheckInterval());
        assertEquals("spring", wizard.getConfigReferenceName());
        assertEquals("SI_SMART_INBOX", wizard.getSortedConfigs().get(0).getPermissionName());
        assertEquals("https://help/spam", faq.getFAQConfig().getTopics().get(0).getUrl());
        // The context sent with the last mail-config request; JSON pointers pick fields out of the
        // client section and the first account.
        JsonNode context = servers.cocos.lastContext("app", "mail-config");
        assertEquals(app.getPackageName(), context.at("/client/app/name").asText());
        assertEquals("smartphone", context.at("/client/device/type").asText());
        assertEquals("WEBDE", context.at("/accounts/0/brand").asText());
        // The account id is sent hashed, so it differs from the plain email.
        assertNotEquals(account.getEmail(), context.at("/accounts/0/hashedAccountId").asText());
        assertFalse(context.at("/accounts/0/paymail").asBoolean());
    }

    @Test
    public void aCommandKeepsTheStateOfItsCreationAndAFailedDownloadTheDocumentBefore() throws Exception {
        servers.cocos.publish("app", "mail-faq", json.readTree("{\"topics\":[{\"title\":\"Spam\",\"url\":\"https://help/spam\"}]}"), false);
        provider.getFAQConfigCommand().doCommand();
        // Running the FAQ command leaves the onboarding wizard empty.
        assertTrue(wizard.getSortedConfigs().isEmpty());

        // Taken before any account signs in; run afterwards, it still sends an empty accounts
        // list, so the command keeps the state of its creation.
        com.meltarix.portal.cocosconfig.DownloadCocosFAQConfigCommand before = provider.getFAQConfigCommand();
        SignedInAccount.create(servers, "dirk@brand5.example");
        before.doCommand();
        assertEquals(0, servers.cocos.lastContext("app", "mail-faq").path("accounts").size());
        // A command obtained after the sign-in sends the new account with its brand.
        provider.getFAQConfigCommand().doCommand();
        assertEquals("GMXNET", servers.cocos.lastContext("app", "mail-faq").at("/accounts/0/brand").asText());

        // With the servers stopped the download fails, and the FAQ stored by the earlier command
        // is still read back.
        servers.stop();
        provider.getFAQConfigCommand().doCommand();
        assertEquals("Spam", faq.getFAQConfig().getTopics().get(0).getTitle());
    }
}
