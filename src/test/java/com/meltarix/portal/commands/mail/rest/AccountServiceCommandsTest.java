/*
 * Tests the commands that read account data from the server: the mail quota, the server-side
 * identities and PGP availability from the PAC document. The quota command returns a value without
 * storing it; storing happens through setMailQuota, and a fresh lookup from preferences must
 * return the same values. Before any fetch the identities hold one local entry for the account's
 * address, and fetching replaces it with the server's list. PGP stays on while the kept document
 * offers it, and turns off once the helper is asked to read the changed document.
 */
package com.meltarix.portal.commands.mail.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.Cursor;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.meltarix.portal.account.Account;
import com.meltarix.portal.android.database.MailProvider;
import com.meltarix.portal.android.lib.commands.CommandException;
import com.meltarix.portal.commands.NoNetworkCommandException;
import com.meltarix.portal.core.restmail.MailAccountQuota;
import com.meltarix.portal.database.providers.clients.IdentitiesProviderClient;
import com.meltarix.portal.helper.PGPActivationHelper;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.network.SignedInAccount;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.servers.MailRestServer;
import stubs.servers.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class AccountServiceCommandsTest {

    private final StandInServers servers = StandInServers.start(0);
    private final Context context = RuntimeEnvironment.getApplication();
    private final IdentitiesProviderClient identities = new IdentitiesProviderClient(context);

    public AccountServiceCommandsTest() throws Exception {
    }

    @After
    public void stop() {
        servers.stop();
    }

    @Test
    public void theQuotaIsReadFromTheServerAndKeptWithTheAccount() throws Exception {
        Account account = SignedInAccount.create(servers, "qia@example.com");
        MailRestServer.Mailbox box = servers.mail.mailbox("qia@example.com");
        box.quotaBytes = 5000;
        box.maxMailSizeBytes = 700;
        // The body is ten characters long, so used bytes come to 10 and free space to 5000 − 10 =
        // 4990.
        box.addMail(1, "q1", "a@example.com", "big", 1, "0123456789");

        MailAccountQuota quota = new GetMailQuotaCommand(account.getId()).doCommand();
        assertEquals(box.mail("q1").body.length(), quota.getUsedBytes());
        assertEquals(5000 - quota.getUsedBytes(), quota.getFreeSpace());
        // The command alone stores nothing, so the account still shows 0 free until setMailQuota
        // runs.
        assertEquals(0, account.getMailaccountQuota().getFreeSpace());
        account.setMailQuota(ComponentProvider.getApplicationComponent().getPreferences(), quota);
        // The account is read again from preferences to show that the quota survives a reload.
        Account again = ComponentProvider.getApplicationComponent().getPreferences().getAccount(account.getUuid());
        assertEquals(quota.getFreeSpace(), again.getMailaccountQuota().getFreeSpace());
        assertEquals(700, again.getMailaccountQuota().getMaxMailSizeBytes());

        // With the servers stopped, the command throws NoNetworkCommandException, and the stored
        // max mail size of 700 stays in place.
        servers.stop();
        try {
            new GetMailQuotaCommand(account.getId()).doCommand();
            fail("the server is gone");
        } catch (NoNetworkCommandException expected) {
            assertEquals(700, again.getMailaccountQuota().getMaxMailSizeBytes());
        }
    }

    @Test
    public void serverIdentitiesReplaceTheStoredOnesAndTheAccountsAddressStandsInForNone() throws Exception {
        Account account = SignedInAccount.create(servers, "ida.lind@example.com");
        MailRestServer.Mailbox box = servers.mail.mailbox("ida.lind@example.com");
        assertTrue(account.hasServerSideIdentities());

        // With nothing fetched yet, the account's own address becomes a local identity named by
        // its local part.
        identities.extractAndPersistIdentities(account, account.getId());
        assertEquals(List.of("ida.lind <ida.lind@example.com> local"), stored(account.getId()));

        box.identities.addObject().put("name", "Ida Lind").put("email", "ida.lind@example.com").put("signature", "-- Ida");
        box.identities.addObject().put("name", "Shop").put("email", "shop@example.com");
        // The fetch replaces the local entry with the two server identities, both marked
        // server_side, in the server's order.
        new FetchServerSideIdentitiesCommand(account).doCommand();
        assertEquals(List.of("Ida Lind <ida.lind@example.com> server", "Shop <shop@example.com> server"), stored(account.getId()));
        assertEquals(2, identities.getIdentityCountForAccount(account.getId()));
    }

    @Test
    public void pgpIsOnWhileTheAccountsServiceDirectoryOffersIt() throws Exception {
        Account account = SignedInAccount.create(servers, "pat@example.com");
        assertTrue(new PGPActivationHelper().checkIfPGPEnabled(account, false));
        assertTrue(account.hasRemoteUserData());

        // The server now serves a PAC document without the PGP entry.
        ObjectNode withoutPgp = servers.pac.defaultDocument("pat@example.com");
        withoutPgp.remove("PGP");
        servers.pac.store("pat@example.com", withoutPgp);
        // Passing false keeps using the document already held, so PGP still counts as on; passing
        // true below sees the change and switches it off on the account.
        assertTrue("the kept directory still offers it", new PGPActivationHelper().checkIfPGPEnabled(account, false));
        assertFalse(new PGPActivationHelper().checkIfPGPEnabled(account, true));
        assertFalse(account.isPgpEnabled());
    }

    private List<String> stored(long accountId) {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(MailProvider.getIdentityUri(context),
                new String[]{"name", "email", "server_side"}, "account_id = ?", new String[]{String.valueOf(accountId)}, "_id")) {
            while (cursor.moveToNext()) {
                // Each row becomes "name <email> server" or "… local", depending on whether
                // server_side is non-zero.
                rows.add(cursor.getString(0) + " <" + cursor.getString(1) + "> " + (cursor.getInt(2) != 0 ? "server" : "local"));
            }
        }
        return rows;
    }
}
