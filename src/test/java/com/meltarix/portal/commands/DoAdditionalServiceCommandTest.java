/*
 * Checks what one run of DoAdditionalServiceCommand leaves behind for a signed-in account: the
 * server's identities, the PGP state, the mail quota, the profile's country code and a per-account
 * schedule in shared preferences. After the first run the server changes, and a second run built
 * with a null account still adds the new identity, but it keeps the old quota because the daily
 * call is not due yet. A second test stops the servers before the run and expects the account to
 * end up with one identity all the same.
 */
package com.meltarix.portal.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.database.providers.clients.IdentitiesProviderClient;
import com.meltarix.portal.manager.MobsiManager;
import com.meltarix.portal.network.SignedInAccount;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.servers.MailRestServer;
import stubs.servers.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class DoAdditionalServiceCommandTest {

    /**
     * The servers start while the test instance is being built, which is why the constructor
     * declares Exception; stop() shuts them down after each test.
     */
    private final StandInServers servers = StandInServers.start(0);
    private final Context context = RuntimeEnvironment.getApplication();
    private final IdentitiesProviderClient identities = new IdentitiesProviderClient(context);

    /**
     * Empty on purpose: it exists only so the field initializers that start servers may throw
     * checked exceptions.
     */
    public DoAdditionalServiceCommandTest() throws Exception {
    }

    @After
    public void stop() {
        // @After runs after every test, failed ones included, so no instance leaves its servers
        // running.
        servers.stop();
    }

    @Test
    public void eachRunFetchesIdentitiesAndPgpStateTheQuotaOnlyOnceADay() throws Exception {
        Account account = SignedInAccount.create(servers, "pia@example.com");
        MailRestServer.Mailbox box = servers.mail.mailbox("pia@example.com");
        box.identities.addObject().put("name", "Pia").put("email", "pia@example.com");
        // With no mails in the box, this value is what the first run must store as free space.
        box.quotaBytes = 9000;
        servers.mobsi.profile("pia@example.com").put("addressCountryIso", "at");

        new DoAdditionalServiceCommand(account).doCommand();

        assertEquals(1, identities.getIdentityCountForAccount(account.getId()));
        assertTrue(account.isPgpEnabled());
        assertEquals(9000, account.getMailaccountQuota().getFreeSpace());
        assertEquals("at", new MobsiManager(account).getAddressCountryIso());
        // The command keeps its schedule in the "DoAdditionalService" preferences, keyed by
        // account UUID: a first-run flag that must now be false, and a next-due time stamp that
        // must lie in the future.
        SharedPreferences schedule = context.getSharedPreferences("DoAdditionalService", Context.MODE_PRIVATE);
        assertFalse(schedule.getBoolean("isFirstRun_" + account.getUuid(), true));
        assertTrue(schedule.getLong("nextTimeStampAdditionalServiceCalls_" + account.getUuid(), 0) > System.currentTimeMillis());

        // The server changes between runs, adding a second identity and shrinking the quota to
        // 100, so the second run shows which calls repeat and which wait for the due time.
        box.identities.addObject().put("name", "Shop").put("email", "shop@example.com");
        box.quotaBytes = 100;
        new DoAdditionalServiceCommand(null).doCommand();
        assertEquals(2, identities.getIdentityCountForAccount(account.getId()));
        // Free space stays 9000, not 100, because the stored due time has not passed and the quota
        // is not fetched again.
        assertEquals("not due again today", 9000, account.getMailaccountQuota().getFreeSpace());
    }

    @Test
    public void anAccountWithoutServerIdentitiesGetsItsOwnAddress() throws Exception {
        Account account = SignedInAccount.create(servers, "quinn@example.com");
        // With the servers gone, no identities can be fetched, so the single identity must come
        // from the account itself.
        servers.stop();

        new DoAdditionalServiceCommand(account).doCommand();

        assertEquals(1, identities.getIdentityCountForAccount(account.getId()));
    }
}
