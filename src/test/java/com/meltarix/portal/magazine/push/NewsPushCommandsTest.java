/*
 * Drives RegisterNewsPushCommand and UnregisterNewsPushCommand directly against the mail test
 * server to check what they send and how they update the stored keep-alive date. Registering sends
 * the FCM token with the app id and enables news for the mailbox. Unregistering removes both and
 * resets the date to 0. Without a token, registering succeeds but sends nothing, and a failing
 * request throws CommandException and leaves the date unchanged.
 */
package com.meltarix.portal.magazine.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.android.lib.commands.CommandException;
import com.meltarix.portal.magazine.preferences.MagazinePreferenceManager;
import com.meltarix.portal.network.SignedInAccount;
import com.meltarix.portal.push.FirebasePushPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import stubs.servers.MailRestServer;
import stubs.servers.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class NewsPushCommandsTest {

    private final StandInServers servers = StandInServers.start(0);

    public NewsPushCommandsTest() throws Exception {
    }

    @After
    public void stop() {
        servers.stop();
    }

    @Test
    public void registersAndUnregistersTheInstallationsPushAddressForTheAccount() throws Exception {
        Account account = SignedInAccount.create(servers, "jan@example.com");
        MailRestServer.Mailbox box = servers.mail.mailbox("jan@example.com");
        new FirebasePushPreferences().setPushToken("tok1");
        MagazinePreferenceManager settings = new MagazinePreferenceManager();
        settings.setApplicationId("app-1");

        assertTrue(new RegisterNewsPushCommand(account).doCommand());
        // The registration is keyed by urn:fcm: plus the token from FirebasePushPreferences, with
        // the app id set above as its value.
        assertEquals(Map.of("urn:fcm:tok1", "app-1"), box.newsPushRegistrations);
        assertTrue(box.newsEnabled);
        // The date is a millisecond timestamp, so it must fall within a minute of now.
        assertTrue(System.currentTimeMillis() - settings.getLastPushKeepAliveDate() < 60_000);

        assertTrue(new UnregisterNewsPushCommand(account).doCommand());
        assertTrue(box.newsPushRegistrations.isEmpty());
        assertFalse(box.newsEnabled);
        assertEquals(0, settings.getLastPushKeepAliveDate());
    }

    @Test
    public void withoutATokenNothingIsRegisteredAndAFailedCallKeepsTheDate() throws Exception {
        Account account = SignedInAccount.create(servers, "kim@example.com");
        MagazinePreferenceManager settings = new MagazinePreferenceManager();
        settings.setApplicationId("app-2");
        // The test later expects getLastPushKeepAliveDate to return this 5, so the register-date
        // setter and the keep-alive getter share one stored value.
        settings.setLastPushRegisterDate(5);

        // No push token has been set yet, so the command returns true but records nothing.
        assertTrue(new RegisterNewsPushCommand(account).doCommand());
        assertTrue(servers.mail.mailbox("kim@example.com").newsPushRegistrations.isEmpty());

        new FirebasePushPreferences().setPushToken("tok2");
        // Stopping the servers makes the next request fail; that must surface as CommandException
        // and leave the date at 5.
        servers.stop();
        try {
            new RegisterNewsPushCommand(account).doCommand();
            fail();
        } catch (CommandException expected) {
            assertEquals(5, settings.getLastPushKeepAliveDate());
        }
    }
}
