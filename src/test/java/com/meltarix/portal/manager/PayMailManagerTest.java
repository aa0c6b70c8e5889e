/*
 * Checks how PayMailManager caches the paymail flag read from the accounts' PAC documents. A
 * changed PAC document is not seen, even by a new manager, until invalidateAccountList is called;
 * after that, a new manager reports the flag. Adding a second account is also expected to refresh
 * the state, so the existing manager reports false once the first account's flag is cleared.
 */
package com.meltarix.portal.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.meltarix.portal.account.Account;
import com.meltarix.portal.network.SignedInAccount;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.servers.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class PayMailManagerTest {

    private final StandInServers servers = StandInServers.start(0);

    public PayMailManagerTest() throws Exception {
    }

    @After
    public void stop() {
        servers.stop();
    }

    @Test
    public void thePayMailStateIsKeptForTheSameAccountsUntilTheListIsInvalidated() throws Exception {
        Account account = SignedInAccount.create(servers, "pia@example.com");
        PayMailManager manager = new PayMailManager();
        assertFalse(manager.isPayMailCustomer());

        ObjectMapper json = new ObjectMapper();
        // The PAC document is JSON: it is parsed into a tree, the paymail field is set, and the
        // tree is written back as a string.
        ObjectNode pac = (ObjectNode) json.readTree(account.getPacDocument());
        account.setPacDocument(json.writeValueAsString(pac.put("paymail", true)));
        // A new instance still returns false, so the cached state is shared across instances and
        // not held per object.
        assertFalse(new PayMailManager().isPayMailCustomer());

        manager.invalidateAccountList();
        assertTrue(new PayMailManager().isPayMailCustomer());

        account.setPacDocument(json.writeValueAsString(pac.put("paymail", false)));
        // Creating another account changes the account list, and the old manager then reports the
        // cleared flag without an explicit invalidate.
        SignedInAccount.create(servers, "rob@example.com");
        assertFalse(manager.isPayMailCustomer());
    }
}
