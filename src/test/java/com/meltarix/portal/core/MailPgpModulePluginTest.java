/*
 * Checks that the PGP public directory updater reaches an account through the mail app's
 * connection. Both the directory communicator and the plugin's service communicator are
 * PgpNetworkCommunicator instances bound to the signed-in account's UUID. An account id with no
 * account behind it makes the updater throw AccountUnavailableException.
 */
package com.meltarix.portal.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.meltarix.android.pgp.publicDirectpory.PublicDirectoryUpdater;
import com.meltarix.portal.account.Account;
import com.meltarix.portal.account.AccountUnavailableException;
import com.meltarix.portal.network.PgpNetworkCommunicator;
import com.meltarix.portal.network.SignedInAccount;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.servers.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class MailPgpModulePluginTest {

    private final StandInServers servers = StandInServers.start(0);

    public MailPgpModulePluginTest() throws Exception {
    }

    @After
    public void stop() {
        servers.stop();
    }

    @Test
    public void thePgpModuleStartedWithTheAppReachesAnAccountThroughItsMailConnection() throws Exception {
        Account account = SignedInAccount.create(servers, "pia@example.com");

        PgpNetworkCommunicator directory = (PgpNetworkCommunicator) new PublicDirectoryUpdater(account.getId()).getDirectoryCommunicator();
        // Each communicator comes from a fresh updater, so each one resolves the account from the
        // id alone.
        PgpNetworkCommunicator service = (PgpNetworkCommunicator) new PublicDirectoryUpdater(account.getId()).plugin.getServiceCommunicator(account.getId());

        assertEquals(account.getUuid(), directory.getAccount().getUuid());
        assertEquals(account.getUuid(), service.getAccount().getUuid());
        try {
            new PublicDirectoryUpdater(account.getId() + 1).getDirectoryCommunicator();
            fail("no such account");
        } catch (Exception expected) {
            assertEquals(AccountUnavailableException.class, expected.getClass());
        }
    }
}
