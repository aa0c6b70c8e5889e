/*
 * Tests account setup by password and by authorization code against local test servers, and how
 * setup fails. SignedInAccount.create runs the password path; the test then checks the brand, the
 * PAC document, the REST file service address and the two folders stored in the mail provider. An
 * authorization code sets up the account it was issued for, and redeeming it again throws without
 * adding a second account. A rejected password surfaces as a CommandException naming
 * invalid_grant, while an unreachable server surfaces as NoNetworkCommandException and leaves no
 * account stored.
 */
package com.meltarix.portal.commands.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.Cursor;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.android.database.MailProvider;
import com.meltarix.portal.android.lib.commands.CommandException;
import com.meltarix.portal.commands.NoNetworkCommandException;
import com.meltarix.portal.commands.login.authcodegrant.AuthorizationCodeContainer;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.network.SignedInAccount;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.servers.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class AccountSetupCommandTest {

    private final StandInServers servers = StandInServers.start(0);
    private final Context context = RuntimeEnvironment.getApplication();

    public AccountSetupCommandTest() throws Exception {
    }

    @After
    public void stop() {
        servers.stop();
    }

    @Test
    public void aPasswordSetsTheAccountUpWithItsServicesAndFolders() throws Exception {
        Account account = SignedInAccount.create(servers, "eva@brand1.example");

        // The expected brand matches the number in the domain: brand1 gives 1 here and brand5
        // gives 5 below.
        assertEquals(1, account.getBrand());
        assertNotNull(account.getPacDocument());
        assertEquals(servers.baseUrl() + "restfs/eva@brand1.example/", account.getRestFsServiceUri());
        // Rows are sorted by sorting_path, so Inbox comes first; for the second row only its type
        // column is checked, and it must be 3.
        try (Cursor folders = context.getContentResolver().query(MailProvider.getFolderUri(context),
                new String[]{"name", "type"}, "account_id = ?", new String[]{String.valueOf(account.getId())}, "sorting_path")) {
            assertEquals(2, folders.getCount());
            folders.moveToFirst();
            assertEquals("Inbox", folders.getString(0));
            folders.moveToNext();
            assertEquals(3, folders.getInt(1));
        }
    }

    @Test
    public void anAuthorizationCodeSetsUpTheAccountItWasIssuedFor() throws Exception {
        SignedInAccount.useSignIn(servers);
        // An Inbox folder is put on the server for the new mailbox before the code is redeemed.
        servers.mail.mailbox("finn@brand5.example").addFolder(1, "Inbox", "INBOX");
        String code = servers.signIn.issueCode("finn@brand5.example");

        Account account = new AccountSetupWithAuthCodeCommand(new AuthorizationCodeContainer(code, "app://login")).doCommand();

        assertEquals("finn@brand5.example", account.getEmail());
        assertEquals(5, account.getBrand());
        // The same code is redeemed a second time; it must throw, and the account count must still
        // be one, so the failed attempt neither adds an account nor removes the first.
        try {
            new AccountSetupWithAuthCodeCommand(new AuthorizationCodeContainer(code, "app://login")).doCommand();
            fail("a code is good for one sign-in");
        } catch (CommandException expected) {
            assertEquals(1, ComponentProvider.getApplicationComponent().getPreferences().getAccounts().length);
        }
    }

    @Test
    public void aWrongPasswordOrAnUnreachableServerLeavesNoAccount() throws Exception {
        SignedInAccount.useSignIn(servers);
        servers.signIn.addUser("gina@brand2.example", "right");
        try {
            new AccountSetupCommand("gina@brand2.example", "wrong").doCommand();
            fail();
        } catch (NoNetworkCommandException unexpected) {
            fail();
        } catch (CommandException expected) {
            // The server's invalid_grant error code has to appear in the exception message.
            assertTrue(expected.getMessage().contains("invalid_grant"));
        }
        // Once the servers stop, even the right password must fail as a network error and store no
        // account.
        servers.stop();
        try {
            new AccountSetupCommand("gina@brand2.example", "right").doCommand();
            fail();
        } catch (NoNetworkCommandException expected) {
            assertEquals(0, ComponentProvider.getApplicationComponent().getPreferences().getAccounts().length);
        }
    }
}
